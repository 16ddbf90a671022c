/*
 * Writes to the Android log only while Metrics.debug is set, so every method does nothing in
 * non-debug runs. Each level takes a tag plus either a throwable or any number of message strings.
 */
package com.meituan.metrics.util;

import android.util.Log;

import com.meituan.metrics.Metrics;

import java.util.Arrays;

public class LogUtil {

    private static final String TAG = "metrics";

    /**
     * Logs at debug level under the fixed tag "metrics".
     */
    public static void info(String message) {
        debug(TAG, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        if (Metrics.debug) {
            Log.i(tag, message, throwable);
        }
    }

    public static void info(String tag, String... messages) {
        if (Metrics.debug) {
            // Varargs are joined by Arrays.toString, so info("t", "a", "b") logs "[a, b]".
            Log.i(tag, Arrays.toString(messages));
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (Metrics.debug) {
            Log.e(tag, message, throwable);
        }
    }

    public static void error(String tag, String... messages) {
        if (Metrics.debug) {
            Log.e(tag, Arrays.toString(messages));
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (Metrics.debug) {
            Log.d(tag, message, throwable);
        }
    }

    public static void debug(String tag, String... messages) {
        if (Metrics.debug) {
            Log.d(tag, Arrays.toString(messages));
        }
    }

}
