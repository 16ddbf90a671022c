/*
 * Every overload forwards to android.util.Log with the caller's tag; only the one-argument error
 * uses the kit-wide tag.
 */
package com.dianping.nvtunnelkit.logger;

import android.util.Log;

/**
 * The tunnel kit's log: debug and info lines only while debugging is on (DebugManager), errors
 * always.
 */
public class Logger {
    private static final String TAG = "nvtunnelkit";
    /**
     * Volatile, so a switch made on one thread takes effect on every logging thread.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable cause) {
        Log.e(tag, msg, cause);
    }

    public static void error(String tag, Throwable cause) {
        // The message is the throwable's toString, or "null" for a null cause.
        Log.e(tag, String.valueOf(cause), cause);
    }

    public static void error(Throwable cause) {
        error(TAG, cause);
    }
}
