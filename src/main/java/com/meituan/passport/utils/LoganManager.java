package com.meituan.passport.utils;

import android.util.Log;

/**
 * The passport's trace of what its flows did (where, what was seen, what follows), written to the
 * log.
 */
public final class LoganManager {
    private static final String TAG = "PassportLog";

    private LoganManager() {
    }

    public static void log(String where, String message, String next) {
        Log.i(TAG, where + ": " + message + " -> " + next);
    }
}
