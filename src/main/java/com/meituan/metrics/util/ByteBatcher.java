/*
 * Sums byte counts and hands the total to a FlushReceiver on flush, then starts again from zero.
 */
package com.meituan.metrics.util;

public final class ByteBatcher {
    private final FlushReceiver receiver;
    private int count = 0;

    public interface FlushReceiver {
        public void onFlush(int count);
    }

    public ByteBatcher(FlushReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * With a null receiver nothing is delivered and the count keeps growing.
     */
    public void flush() {
        if (receiver != null) {
            receiver.onFlush(count);
            count = 0;
        }
    }

    public void add(int bytes) {
        // Negative values are ignored, so add(-1) leaves the total unchanged.
        if(bytes > -1) {
            count += bytes;
        }
    }

    public int getCount() {
        return count;
    }
}
