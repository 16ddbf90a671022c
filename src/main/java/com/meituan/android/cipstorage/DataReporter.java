package com.meituan.android.cipstorage;

import android.util.Log;

/**
 * Notes how loading the storages goes; a failed load turns the in-memory cache off.
 */
final class DataReporter {
    static volatile boolean cacheEnabled = true;

    private DataReporter() {
    }

    static void reportLoadTime(long durationMs, boolean success) {
        Log.d(CIPConstant.TAG, "load " + (success ? "done in " + durationMs + " ms" : "failed"));
    }

    static void reportError(Throwable t) {
        Log.e(CIPConstant.TAG, "storage error", t);
    }
}
