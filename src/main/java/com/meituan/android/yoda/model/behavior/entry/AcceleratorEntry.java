/*
 * Holds one accelerometer reading (x, y, z and a timestamp) and recycles instances through a
 * static pool. obtain reuses a pooled entry when one is available and otherwise constructs one.
 * release zeroes the fields and pushes the entry back into that pool, and clearPool calls release
 * on the pool itself.
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

public class AcceleratorEntry implements IFinalizer {

    private float x;
    private float y;
    private float z;
    private long timestamp = 0L;

    /**
     * Static, so one pool serves every AcceleratorEntry; obtain draws from it and release feeds
     * it.
     */
    private static CachePool<AcceleratorEntry> pool = new CachePool<>(60);

    private StringBuilder builder = new StringBuilder();

    private AcceleratorEntry(float x, float y, float z, long timestamp) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    /**
     * 获得实例
     *
     * @param x         x轴加速度
     * @param y         y轴加速度
     * @param z         z轴加速度
     * @param timestamp 时间
     * @return 实例
     */
    public static AcceleratorEntry obtain(float x, float y, float z, long timestamp) {
        // pop yields null when nothing is pooled, and that is the case that falls through to the
        // constructor.
        AcceleratorEntry entry = pool.pop();
        if (entry == null) {
            entry = new AcceleratorEntry(x, y, z, timestamp);
        } else {
            entry.x = x;
            entry.y = y;
            entry.z = z;
            entry.timestamp = timestamp;
        }
        return entry;
    }

    public static void clearPool() {
        pool.release();
    }

    /**
     * 重置变量，并放回缓存池
     */
    @Override
    public void release() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
        timestamp = 0L;
        builder.delete(0, builder.length());
        // After this push the same object can come back from a later obtain with new values, so a
        // caller must drop its reference once it releases the entry.
        pool.push(this);
    }

    @Override
    public String toString() {
        // The instance's own builder is emptied and refilled on every call. For x=1.0, y=2.5,
        // z=-9.8 and timestamp 1000 the result is (1.0,2.5,-9.8,1000), with no text left over from
        // an earlier call.
        builder.delete(0, builder.length());
        return builder.append("(")
                .append(x).append(",")
                .append(y).append(",")
                .append(z).append(",")
                .append(timestamp).append(")").toString();
    }
}
