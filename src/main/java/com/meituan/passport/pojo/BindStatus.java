package com.meituan.passport.pojo;

/**
 * The answer of binding a third-party account to the signed-in user.
 */
public class BindStatus {
    public boolean success;
}
