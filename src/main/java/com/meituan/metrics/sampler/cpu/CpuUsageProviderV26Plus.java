package com.meituan.metrics.sampler.cpu;

import android.os.Process;
import android.os.SystemClock;

/**
 * From API 26 /proc/stat is closed to apps, so the usage is the process's own cpu time over the
 * wall time that passed, spread over all cores. The first call gives 0.
 */
class CpuUsageProviderV26Plus implements ICpuUsageProvider {
    private long lastCpuTime = -1;
    private long lastWallTime;

    @Override
    public double getUsage() {
        long cpuTime = Process.getElapsedCpuTime();
        long wallTime = SystemClock.elapsedRealtime();
        double usage = 0;
        if (lastCpuTime >= 0 && wallTime > lastWallTime) {
            usage = 100.0 * (cpuTime - lastCpuTime) / (wallTime - lastWallTime)
                    / Runtime.getRuntime().availableProcessors();
        }
        lastCpuTime = cpuTime;
        lastWallTime = wallTime;
        return usage;
    }
}
