package com.meituan.android.common.kitefly.utils;

import android.util.Log;

/**
 * The log uploader's own log lines, written to logcat under the caller's tag.
 */
public class Logw {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
