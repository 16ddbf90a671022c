package com.dianping.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Hands one value from the thread that puts it to the thread that waits for it.
 */
public class BlockingItem<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T item;

    public void put(T item) {
        this.item = item;
        latch.countDown();
    }

    /** Waits up to timeout milliseconds; throws when nothing was put by then. */
    public T take(long timeout) throws InterruptedException, TimeoutException {
        if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException("no item within " + timeout + "ms");
        }
        return item;
    }
}
