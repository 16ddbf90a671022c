/*
 * Wraps android.util.Log and reads DPImageEnvironment's debugEnabled on each call; warnings also
 * print always.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.DPImageEnvironment;

/**
 * Logcat for the image library: errors always, debug lines only while debug is enabled.
 */
public class Log {
    public static final int WARN = android.util.Log.WARN;

    public static boolean isLoggable(String tag, int level) {
        // The tag is ignored: WARN and above pass, lower levels only in debug.
        return level >= WARN || DPImageEnvironment.getInstance().debugEnabled;
    }

    public static void d(String tag, String message) {
        if (DPImageEnvironment.getInstance().debugEnabled) {
            // String.valueOf prints a null message as the text null.
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void w(String tag, String message, Throwable e) {
        android.util.Log.w(tag, message, e);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }
}
