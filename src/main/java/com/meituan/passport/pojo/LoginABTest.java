package com.meituan.passport.pojo;

/**
 * Which login a mobile gets: type A goes through the verification of requestCode, type B not.
 */
public class LoginABTest {
    public String type;
    public String requestCode;
}
