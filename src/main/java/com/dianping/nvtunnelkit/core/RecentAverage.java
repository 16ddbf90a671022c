/*
 * Keeps the window's values in a queue beside a running sum, so adding and averaging take constant
 * time; both methods lock the instance.
 */
package com.dianping.nvtunnelkit.core;

import java.util.ArrayDeque;

/** The average of the last {@code size} values added (0 before any). */
public class RecentAverage {
    private final int size;
    private final ArrayDeque<Integer> values = new ArrayDeque<>();
    private long sum;

    public RecentAverage(int size) {
        this.size = size;
    }

    public synchronized void add(int value) {
        values.addLast(value);
        sum += value;
        if (values.size() > size) {
            // With size 2 holding 4 and 6, adding 8 makes the sum 18, drops 4, leaves 14 and an
            // average of 7.
            sum -= values.removeFirst();
        }
    }

    public synchronized int getAverage() {
        return values.isEmpty() ? 0 : (int) (sum / values.size());
    }
}
