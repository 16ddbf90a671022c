/*
 * Static wrappers around `android.util.Log` that write under one fixed tag. Each call checks
 * `Log.isLoggable` for its level first and returns -1 without logging when that level is disabled;
 * otherwise, it returns the result of the matching `Log` call.
 */
package com.meituan.qcs.android.map;

import android.util.Log;

/**
 * use this class to log
 **/
public class Logger {

    /**
     * Short enough for the 23-character tag limit that `Log.isLoggable` enforces on older Android
     * releases.
     */
    public static final String TAG = "MAP_LOG";

    /**
     * By default, `isLoggable` reports INFO and above as enabled. Verbose and debug output
     * therefore appear only after the tag's log level is raised through a system property.
     */
    public static int verbose(String msg) {
        return !Log.isLoggable(TAG, Log.VERBOSE)
                ? -1
                : Log.v(TAG, msg);
    }

    public static int verbose(String msg, Throwable tr) {
        return !Log.isLoggable(TAG, Log.VERBOSE)
                ? -1
                : Log.v(TAG, msg, tr);
    }

    public static int debug(String msg) {
        return !Log.isLoggable(TAG, Log.DEBUG)
                ? -1
                : Log.d(TAG, msg);
    }

    public static int debug(String msg, Throwable tr) {
        return !Log.isLoggable(TAG, Log.DEBUG)
                ? -1
                : Log.d(TAG, msg, tr);
    }

    public static int info(String msg) {
        return !Log.isLoggable(TAG, Log.INFO)
                ? -1
                : Log.i(TAG, msg);
    }

    public static int info(String msg, Throwable tr) {
        return !Log.isLoggable(TAG, Log.INFO)
                ? -1
                : Log.i(TAG, msg, tr);
    }

    public static int warn(String msg) {
        return !Log.isLoggable(TAG, Log.WARN)
                ? -1
                : Log.w(TAG, msg);
    }

    public static int warn(String msg, Throwable tr) {
        return !Log.isLoggable(TAG, Log.WARN)
                ? -1
                : Log.w(TAG, msg, tr);
    }

    public static int error(String msg) {
        return !Log.isLoggable(TAG, Log.ERROR)
                ? -1
                : Log.e(TAG, msg);
    }

    public static int error(String msg, Throwable tr) {
        return !Log.isLoggable(TAG, Log.ERROR)
                ? -1
                : Log.e(TAG, msg, tr);
    }
}
