package com.meituan.passport.utils;

/**
 * The login settings that a session picked up while it ran (none are read yet); a logout drops
 * them so that the next login starts from the defaults.
 */
public final class LoginDynamicConfigUtil {
    private static final LoginDynamicConfigUtil instance = new LoginDynamicConfigUtil();

    public static LoginDynamicConfigUtil getInstance() {
        return instance;
    }

    public void reset() {
    }
}
