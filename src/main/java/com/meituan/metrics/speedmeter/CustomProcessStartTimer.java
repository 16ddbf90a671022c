/*
 * Holds a process-wide start timestamp, taken from elapsedRealtime by markStartTime or supplied
 * directly through setStartTime.
 */
package com.meituan.metrics.speedmeter;

import android.os.SystemClock;

/**
 * 记录进程启动时间
 */

public class CustomProcessStartTimer {
    public static long startTime;

    public static void markStartTime() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static void setStartTime(long startTime) {
        CustomProcessStartTimer.startTime = startTime;
    }
}
