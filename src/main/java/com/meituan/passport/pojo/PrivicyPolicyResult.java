package com.meituan.passport.pojo;

/**
 * The server's privacy policy switch: a loginPageStatus above 0 keeps the login plugins off, a
 * homePageStatus of 0 lets the home page go on.
 */
public class PrivicyPolicyResult {
    public int loginPageStatus;
    public int homePageStatus;
}
