package com.sankuai.meituan.pai.login;

/**
 * The two kinds of user the app keeps apart (GuiceModule binds one User2 each).
 */
public enum UserType {
    NORMAL_USER,
    DYNAMIC_USER
}
