package com.dianping.util;

import java.util.concurrent.TimeUnit;

/**
 * Hands out one lock per key.
 */
public interface LockManager<K> {

    void lock(K key);

    void lockInterruptibly(K key) throws InterruptedException;

    boolean tryLock(K key);

    boolean tryLockWithTimeout(K key, long time, TimeUnit unit) throws InterruptedException;

    void unlock(K key);
}
