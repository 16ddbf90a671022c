package com.dianping.util;

/**
 * Logcat output gated by one level (android.util.Log priorities, 2 = verbose ... 6 = error).
 * The default, Integer.MAX_VALUE, logs nothing.
 */
public class Log {
    public static int level = Integer.MAX_VALUE;

    public static boolean isLoggable(int priority) {
        return priority >= level;
    }

    public static void d(String tag, String msg) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void print(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg, tr);
        }
    }
}
