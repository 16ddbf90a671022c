/*
 * Writes debug and warning lines to logcat under the tag "MtLocation", but only after
 * setLogEnabled(true); logging is off from the start.
 */
package com.meituan.mars.android.libmain.utils;

import android.util.Log;

/**
 * Debug log of the location library: lines go to logcat under one tag while logging is on.
 */
public class LogUtils {
    private static final String TAG = "MtLocation";
    private static volatile boolean logEnabled = false;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String msg) {
        if (logEnabled) {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(Throwable t) {
        if (logEnabled && t != null) {
            Log.w(TAG, t.getMessage(), t);
        }
    }

    public static void log(Class<?> cls, Throwable t) {
        if (logEnabled && t != null) {
            // Prefixes the class's simple name to the exception message; a null throwable writes
            // nothing.
            Log.w(TAG, (cls == null ? "" : cls.getSimpleName() + " ") + t.getMessage(), t);
        }
    }
}
