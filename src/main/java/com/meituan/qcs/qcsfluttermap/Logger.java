/*
 * Wraps android.util.Log under the single tag FLUTTER_LOG, with one plain and one Throwable
 * overload for each level from verbose to error. Each method first asks Log.isLoggable about its
 * level and returns Log's own result when that passes, or -1 when the message is dropped.
 */
package com.meituan.qcs.qcsfluttermap;

import android.util.Log;

public class Logger {
    public static final String TAG = "FLUTTER_LOG";

    public static int logVerbose(final String message) {
        // Log.isLoggable checks the level set for the tag, which on Android defaults to INFO, so
        // verbose and debug calls return -1 unless that level is lowered.
        return Log.isLoggable(TAG, Log.VERBOSE) ? Log.v(TAG, message) : -1;
    }

    public static int logVerbose(final String message, final Throwable throwable) {
        return Log.isLoggable(TAG, Log.VERBOSE) ? Log.v(TAG, message, throwable) : -1;
    }

    public static int logDebug(final String message) {
        return Log.isLoggable(TAG, Log.DEBUG) ? Log.d(TAG, message) : -1;
    }

    public static int logDebug(final String message, final Throwable throwable) {
        return Log.isLoggable(TAG, Log.DEBUG) ? Log.d(TAG, message, throwable) : -1;
    }

    public static int logInfo(final String message) {
        return Log.isLoggable(TAG, Log.INFO) ? Log.i(TAG, message) : -1;
    }

    public static int logInfo(final String message, final Throwable throwable) {
        return Log.isLoggable(TAG, Log.INFO) ? Log.i(TAG, message, throwable) : -1;
    }

    public static int logWarn(final String message) {
        return Log.isLoggable(TAG, Log.WARN) ? Log.w(TAG, message) : -1;
    }

    public static int logWarn(final String message, final Throwable throwable) {
        return Log.isLoggable(TAG, Log.WARN) ? Log.w(TAG, message, throwable) : -1;
    }

    public static int logError(final String message) {
        return Log.isLoggable(TAG, Log.ERROR) ? Log.e(TAG, message) : -1;
    }

    public static int logError(final String message, final Throwable throwable) {
        return Log.isLoggable(TAG, Log.ERROR) ? Log.e(TAG, message, throwable) : -1;
    }

}
