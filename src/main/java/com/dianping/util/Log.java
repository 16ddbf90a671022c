package com.dianping.util;

/**
 * Tagged logging over android.util.Log. Messages at or above the level (android.util.Log's
 * numbers: 3 debug, 4 info, 6 error) are written; debug is hidden unless the level is lowered.
 */
public class Log {
    public static int LEVEL = android.util.Log.INFO;

    public static boolean isLoggable(int level) {
        return level >= LEVEL;
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isLoggable(android.util.Log.DEBUG)) android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (isLoggable(android.util.Log.DEBUG)) android.util.Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        if (isLoggable(android.util.Log.INFO)) android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLoggable(android.util.Log.ERROR)) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (isLoggable(android.util.Log.ERROR)) android.util.Log.e(tag, msg, t);
    }
}
