package com.meituan.passport.pojo;

/**
 * What a third-party sign-in gave: its type (weixin, qq, ...), its access token and open id.
 */
public class OAuthResult {
    public String type;
    public String token;
    public String openid;
}
