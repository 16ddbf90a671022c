/*
 * Reads the total and available byte counts of the data partition through StatFs. On API 18
 * (JELLY_BEAN_MR2) and later it uses the 64-bit byte getters; on older versions it multiplies
 * block size by block count.
 */
package com.meituan.metrics.sys;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

class StorageStatus {

    static long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getTotalBytes();
        } else {
            // The cast to long comes before the multiplication so the product cannot overflow int:
            // 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which is above
            // Integer.MAX_VALUE.
            return (long) statFs.getBlockSize() * statFs.getBlockCount();
        }
    }

    static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        } else {
            return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
    }

    /**
     * Returns the available block count, widened to long on older versions so both branches give
     * the same type.
     */
    private static long readAvailableBlocks(android.os.StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong();
        } else {
            return statFs.getAvailableBlocks();
        }
    }

    private static long readBlockSize(android.os.StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockSizeLong();
        } else {
            return statFs.getBlockSize();
        }
    }

    private static long readBlockCount(android.os.StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockCountLong();
        } else {
            return statFs.getBlockCount();
        }
    }
}
