/*
 * Holds one touch sample as screen coordinates, a pointer id and a timestamp, reusing instances
 * through a static pool. obtain pops a pooled entry or constructs one, and release clears the
 * fields and pushes the entry back for the next obtain.
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

public class TouchEntry implements IFinalizer {

    private float x;
    private float y;
    private int pointerId;
    private long timestamp = 0L;

    /**
     * Shared by all TouchEntry instances: obtain takes from it, release refills it and clearPool
     * releases it.
     */
    private static CachePool<TouchEntry> pool = new CachePool<>(60);

    private StringBuilder builder = new StringBuilder();

    private TouchEntry(float x, float y, int pointerId, long timestamp) {
        this.x = x;
        this.y = y;
        this.pointerId = pointerId;
        this.timestamp = timestamp;
    }

    /**
     * 获得实例
     *
     * @param x         点击位于屏幕的x坐标
     * @param y         点击位于屏幕的y坐标
     * @param pointerId 手指id
     * @param timestamp 时间
     * @return 实体类
     */
    public static TouchEntry obtain(float x, float y, int pointerId, long timestamp) {
        TouchEntry entry = pool.pop();
        if (entry == null) {
            // Reached only when pop returned null, meaning no released entry was waiting.
            entry = new TouchEntry(x, y, pointerId, timestamp);
        } else {
            entry.x = x;
            entry.y = y;
            entry.pointerId = pointerId;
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
        pointerId = 0;
        timestamp = 0L;
        builder.delete(0, builder.length());
        // The entry may be returned again by a later obtain with new values, so it must not be
        // used after this call.
        pool.push(this);
    }

    @Override
    public String toString() {
        // For x=12, y=34, pointer 0 and timestamp 1000 the output is (12.0,34.0,0,1000).
        builder.delete(0, builder.length());
        return builder
                .append("(")
                .append(x).append(",")
                .append(y).append(",")
                .append(pointerId).append(",")
                .append(timestamp).append(")").toString();
    }
}
