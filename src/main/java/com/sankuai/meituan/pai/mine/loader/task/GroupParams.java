/*
 * Counter of tasks in flight for one upload group; every method is synchronized, and
 * ImageTaskManager treats zero as the group finished.
 */
package com.sankuai.meituan.pai.mine.loader.task;

public class GroupParams {
    private int count = 0;
    GroupParams() {}

    public synchronized boolean isNonNegative() {
        return count >= 0;
    }

    synchronized void increment() {
        count++;
    }
    synchronized void decrement() {
        count--;
    }

    public synchronized boolean isZero() {
        return count == 0;
    }

}
