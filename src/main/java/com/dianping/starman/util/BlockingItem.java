/*
 * Single-slot handoff between threads. put() stores a value and wakes one waiter. take() blocks
 * until a value is present, then returns and clears it. poll() does the same but gives up after a
 * timeout. peek() reads without locking or clearing. A put() that is not yet consumed is
 * overwritten by the next one.
 */
package com.dianping.starman.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T> {
    final Lock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    /**
     * volatile lets peek() see the latest value without taking the lock.
     */
    private volatile T value;

    public T take() throws InterruptedException {
        lock.lock();
        try {
            // The loop guards against spurious wakeups and against another taker clearing the slot
            // first.
            while (value == null) {
                condition.await();
            }

            T ret = value;
            value = null;
            return ret;
        } finally {
            lock.unlock();
        }
    }

    public T poll(long ms) throws InterruptedException {
        lock.lock();

        try {
            while (true) {
                if (value != null) {
                    T ret = value;
                    value = null;
                    return ret;
                } else if (!condition.await(ms, TimeUnit.MILLISECONDS)) {
                    return null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void put(T value) {
        lock.lock();
        try {
            this.value = value;
            // put(null) clears the slot without waking anyone, since waiters only return on a
            // non-null value.
            if (this.value != null) {
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    public T peek() {
        return value;
    }
}
