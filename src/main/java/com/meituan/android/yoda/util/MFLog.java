/*
 * Gates logging for the module: nothing is printed until enable is called. After that, logError
 * and logVerbose write at ERROR priority under tags prefixed with yoda_.
 */
package com.meituan.android.yoda.util;

import android.util.Log;

public final class MFLog {
    private static final String TAG_PREFIX = "yoda_";
    private static boolean verboseEnabled = true;
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void logError(String tag, String msg) {
        if (isEnabled()) {
            Log.println(Log.ERROR, TAG_PREFIX + tag, msg);
        }
        return;
    }

    public static void logInfo(String tag, String msg) {
        if (!isEnabled()) return;

    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logVerbose(String tag, String msg) {
        // verboseEnabled starts true and nothing here changes it, so verbose output depends on
        // enable alone.
        if (verboseEnabled && isEnabled()) {
            Log.println(Log.ERROR, TAG_PREFIX + tag, msg);
        }
    }
}
