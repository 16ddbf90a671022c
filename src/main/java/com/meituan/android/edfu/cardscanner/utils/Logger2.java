/*
 * Writes to logcat with the tag prefixed by edfu_, so CardScanFragment logs as
 * edfu_CardScanFragment; log and info are identical, both at info level.
 */
package com.meituan.android.edfu.cardscanner.utils;

import android.util.Log;

/**
 * The card scanner's log, under one tag prefix.
 */
public final class Logger2 {
    private static final String PREFIX = "edfu_";

    private Logger2() {
    }

    public static void log(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }
}
