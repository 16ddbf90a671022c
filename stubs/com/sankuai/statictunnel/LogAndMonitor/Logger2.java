// Stand-in for the static tunnel SDK's log (com.sankuai.statictunnel, served by no registry): to
// android.util.Log under the SDK's tag.
package com.sankuai.statictunnel.LogAndMonitor;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "StaticTunnel";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
