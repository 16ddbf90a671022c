/*
 * Reports free and total byte counts for the /data partition and for external storage via StatFs.
 * Each figure is block size times block count, read after restat refreshes the statistics.
 * External queries return 0 unless the storage state equals "mounted".
 */
package com.meituan.mars.android.collector.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemorySpaceCheck {

    /**
     * Return sdcard available size，byte.(sdcard root).
     */
    public static long getExternalAvailableSize() {
        return Environment.getExternalStorageState().equals("mounted") ?
                getExternalAvailableSize(Environment.getExternalStorageDirectory().toString()) : 0L;
    }

    /**
     * Return /data storage available size，byte(internal storage).
     */
    public static long getDataAvailableSize() {
        return getExternalAvailableSize("/data");
    }

    /**
     * Despite its name, this works for any path, and getDataAvailableSize uses it for /data. Both
     * getters are widened to long before multiplying, so 4096-byte blocks times 1000000 blocks
     * gives 4096000000 without int overflow.
     */
    private static long getExternalAvailableSize(String file) {
        StatFs sf = new StatFs(file);
        sf.restat(file);
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getAvailableBlocks();
        long availCount = blockSize * blockCount;
        return availCount;
    }

    /**
     * Return sdcard total storage size，byte.(sdcard root directory).
     */
    public static long getExternalTotalSize() {
        return Environment.getExternalStorageState().equals("mounted") ?
                getTotalSize(Environment.getExternalStorageDirectory().toString()) : 0L;
    }

    /**
     * Return /data storage total size，byte(internal storage).
     */
    public static long getDataTotalSize() {
        return getTotalSize("/data");
    }

    /**
     * Same computation as the free-space helper, but it counts all blocks instead of available
     * ones. For example, 4096 times 500000 gives 2048000000 bytes.
     */
    private static long getTotalSize(String file) {
        StatFs sf = new StatFs(file);
        sf.restat(file);
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = blockSize * blockCount;
        return availCount;
    }
}
