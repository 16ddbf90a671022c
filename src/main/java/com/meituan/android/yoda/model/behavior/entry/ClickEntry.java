/*
 * Records one click as screen coordinates, a target string and an index, recycling instances
 * through a static pool. obtain takes a pooled entry or builds one, release resets it and pushes
 * it back, and toString renders it as a parenthesised comma list.
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;

public class ClickEntry implements IFinalizer {

    private float x;
    private float y;
    private String target;
    private int index;

    private static CachePool<ClickEntry> pool = new CachePool<>(15);

    private StringBuilder builder = new StringBuilder();

    private ClickEntry(float x, float y, String target, int index) {
        this.x = x;
        this.y = y;
        this.target = target;
        this.index = index;
    }

    /**
     * 获得实例
     *
     * @param x      点击位于屏幕的x坐标
     * @param y      点击位于屏幕的y坐标
     * @param target 点击的view
     * @param index  按钮中的位置
     * @return 实体类
     */
    public static ClickEntry obtain(float x, float y, String target, int index) {
        ClickEntry entry = pool.pop();
        if (entry == null) {
            // Only reached when the pool had nothing to hand out; otherwise the popped entry's
            // fields are overwritten below.
            entry = new ClickEntry(x, y, target, index);
        } else {
            entry.x = x;
            entry.y = y;
            entry.target = target;
            entry.index = index;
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
        // Setting target to null drops the string reference while the entry sits in the pool.
        target = null;
        index = 0;
        builder.delete(0, builder.length());
        // From here a later obtain may hand this object out again with new values, so it must not
        // be used after release.
        pool.push(this);
    }

    @Override
    public String toString() {
        // For x=10, y=20, target btn and index 2 this yields (10.0,20.0,btn,2); a null target is
        // written as null by StringBuilder.
        builder.delete(0, builder.length());
        return builder
                .append("(")
                .append(x).append(",")
                .append(y).append(",")
                .append(target).append(",")
                .append(index).append(")").toString();
    }
}
