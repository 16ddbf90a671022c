/*
 * Level-filtered wrappers over android.util.Log: each call logs only when its level is at least
 * minLevel, and the forms without a tag use the "dppush" tag. Levels 2 to 6 match the platform's
 * VERBOSE to ERROR values.
 */
package com.dianping.base.push.pushservice;

public class Log {

    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    /**
     * Starts above every level, so all output is suppressed until this is lowered; for example, at
     * 4, info, warn and error pass while debug and verbose are dropped.
     */
    public static int minLevel = Integer.MAX_VALUE;

    /**
     * Tag used by the overloads that take no tag argument.
     */
    private static String defaultTag = "dppush";

    public static void verbose(String msg) {
        if (LEVEL_VERBOSE >= minLevel) {
            android.util.Log.v(defaultTag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (LEVEL_VERBOSE >= minLevel) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (LEVEL_VERBOSE >= minLevel) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    /**
     * Uses the same test as the logging methods, so it predicts whether a call at that level will
     * print.
     */
    public static boolean isLoggable(int level) {
        return level >= minLevel;
    }

    public static void debug(String msg) {
        if (LEVEL_DEBUG >= minLevel) {
            android.util.Log.d(defaultTag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (LEVEL_DEBUG >= minLevel) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (LEVEL_DEBUG >= minLevel) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void info(String msg) {
        if (LEVEL_INFO >= minLevel) {
            android.util.Log.i(defaultTag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (LEVEL_INFO >= minLevel) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (LEVEL_INFO >= minLevel) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void warn(String msg) {
        if (LEVEL_WARN >= minLevel) {
            android.util.Log.w(defaultTag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (LEVEL_WARN >= minLevel) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (LEVEL_WARN >= minLevel) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void error(String msg) {
        if (LEVEL_ERROR >= minLevel) {
            android.util.Log.e(defaultTag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (LEVEL_ERROR >= minLevel) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (LEVEL_ERROR >= minLevel) {
            android.util.Log.e(tag, msg, tr);
        }
    }
}
