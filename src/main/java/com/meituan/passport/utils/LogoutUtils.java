package com.meituan.passport.utils;

import android.util.Log;

/**
 * What led to a logout: the calls on the stack of the thread that handles it, for the report of a
 * logout the user did not ask for.
 */
public final class LogoutUtils {
    private static final LogoutUtils instance = new LogoutUtils();

    public static LogoutUtils getInstance() {
        return instance;
    }

    public String getMethodStack() {
        return Log.getStackTraceString(new Throwable("logout"));
    }
}
