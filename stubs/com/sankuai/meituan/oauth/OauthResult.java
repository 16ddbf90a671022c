// Stand-in for the third-party login's result (the platform's token and the user's open id); the login
// stand-in never makes one.
package com.sankuai.meituan.oauth;

public class OauthResult {
    private String accessToken;
    private String openId;
    private String name;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    /** The user's name on the platform. */
    public String getName() {
        return name;
    }
}
