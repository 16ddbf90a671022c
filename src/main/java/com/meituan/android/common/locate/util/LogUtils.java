package com.meituan.android.common.locate.util;

import android.util.Log;

/**
 * The location SDK's log: debug lines go to logcat only while the log is enabled; errors always.
 */
public class LogUtils {
    private static final String TAG = "locate";
    private static volatile boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void d(String msg) {
        if (logEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void log(Class<?> cls, Throwable e) {
        Log.e(TAG, (cls == null ? "" : cls.getSimpleName() + " ") + e, e);
    }
}
