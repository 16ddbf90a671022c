/*
 * Picks the /proc-based provider below Android O (API 26) and CpuUsageProviderV26Plus otherwise.
 */
package com.meituan.metrics.sampler.cpu;

import android.os.Build;

public class CpuUsageProviderFactory {

    public static ICpuUsageProvider create() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new CpuUsageProviderV25();
        } else {
            return new CpuUsageProviderV26Plus();
        }
    }
}
