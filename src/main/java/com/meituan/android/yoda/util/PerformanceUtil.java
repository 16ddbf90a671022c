package com.meituan.android.yoda.util;

import android.os.SystemClock;

/**
 * Times the verification: the time since the SDK was loaded.
 */
public class PerformanceUtil {
    private static final long START = SystemClock.elapsedRealtime();

    public static long getElapsedTime() {
        return SystemClock.elapsedRealtime() - START;
    }
}
