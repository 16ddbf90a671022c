/*
 * Mutable holder for one OAuth authorization: the app id, secret, scope, redirect URL and state
 * sent out, and the code, access token, refresh token, expiry and uid that come back. The string
 * constants name the supported third-party platforms and the token response type. No method ties
 * one field to another, so callers set and read them in whatever order their flow needs.
 */
package com.sankuai.meituan.oauth;

public class Oauth {

    public static final String SINA = "sina"; // 新浪微博
    public static final String TENCENT = "tencent"; // 腾讯QQ互联
    public static final String BAIDU = "baidu"; // 百度开放平台
    public static final String TENCENT_WEIBO = "tencent_weibo"; // 腾讯微博
    public static final String RENREN = "renren"; // 人人
    public static final String KAIXIN = "kaixin"; // 开心
    public static final String WEIXIN = "weixin"; // 微信
    public static final String WEIXIN_FRIENDS = "weixin_friends"; // 微信好友转发
    /**
     * Same text as the default responseType.
     */
    public static final String TOKEN = "token";
    private String appSecret;
    private String scope;
    private String redirectUrl; // 授权回调地址
    private String authCode; // code
    private String state; // 携带额外信息
    /**
     * Starts as an empty string, not null, so getAccessToken returns "" before any token is set.
     */
    private String accessToken = "";
    /**
     * 0 until setExpiresIn is called.
     */
    private int expiresIn;
    private String uid;
    private String refreshToken;
    /**
     * Defaults to "token", the value of TOKEN, until setResponseType changes it.
     */
    private String responseType = "token";
    private String appId;
    /**
     * An int kept apart from the string platform constants; no mapping between the two is defined
     * here.
     */
    private int platformType;

    public String getAppId() {
        return appId;
    }

    /**
     * Stores the parameter named type in platformType.
     */
    public void setPlatformType(int type) {
        platformType = type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public String getScope() {
        return scope;
    }
}
