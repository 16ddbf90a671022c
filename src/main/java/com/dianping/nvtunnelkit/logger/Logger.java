package com.dianping.nvtunnelkit.logger;

import android.util.Log;

/**
 * The tunnel kit's log: debug lines only while debugging is on (DebugManager), errors always.
 */
public class Logger {
    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
