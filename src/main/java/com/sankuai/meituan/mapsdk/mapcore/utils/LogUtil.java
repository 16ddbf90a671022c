/*
 * Writes the map SDK's debug, info, warning and error lines to the Android log under one tag;
 * String.valueOf turns a null message or exception into the text "null" instead of failing.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.util.Log;

/**
 * Log output of the map SDK, under one tag.
 */
public final class LogUtil {

    private static final String TAG = "MTMapSDK";

    private LogUtil() {
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
