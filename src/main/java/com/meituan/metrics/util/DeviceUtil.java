/*
 * Sorts the device into a class by its total memory and its processor count, or UN_KNOW when there
 * is no context, no activity service or no memory figure.
 */
package com.meituan.metrics.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtil {

    public enum DeviceLevel { LOW, MIDDLE, HIGH, UN_KNOW }

    private static final long GB = 1024L * 1024L * 1024L;

    /** The device's class, from its total memory and its cpu cores. */
    public static DeviceLevel getDeviceLevel(Context context) {
        ActivityManager am = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return DeviceLevel.UN_KNOW;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return DeviceLevel.UN_KNOW;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        // Both bounds must hold: 8 GB with 6 cores is MIDDLE, 4 GB with 8 cores is MIDDLE, and 2
        // GB with 8 cores is LOW.
        if (info.totalMem >= 6 * GB && cores >= 8) {
            return DeviceLevel.HIGH;
        }
        return info.totalMem >= 3 * GB && cores >= 4 ? DeviceLevel.MIDDLE : DeviceLevel.LOW;
    }
}
