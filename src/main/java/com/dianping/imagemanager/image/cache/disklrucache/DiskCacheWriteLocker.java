package com.dianping.imagemanager.image.cache.disklrucache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock a key, so that two writers of the same key take turns while writers of other keys go
 * on. A key's lock is dropped when its last holder releases it.
 */
final class DiskCacheWriteLocker {

    private static final class WriteLock {
        final ReentrantLock lock = new ReentrantLock();
        int holders;
    }

    private final Map<String, WriteLock> locks = new HashMap<>();

    void acquire(String key) {
        WriteLock writeLock;
        synchronized (this) {
            writeLock = locks.get(key);
            if (writeLock == null) {
                writeLock = new WriteLock();
                locks.put(key, writeLock);
            }
            writeLock.holders++;
        }
        writeLock.lock.lock();
    }

    void release(String key) {
        WriteLock writeLock;
        synchronized (this) {
            writeLock = locks.get(key);
            if (writeLock == null) {
                throw new IllegalStateException("release of " + key + " that was not acquired");
            }
            if (--writeLock.holders == 0) {
                locks.remove(key);
            }
        }
        writeLock.lock.unlock();
    }
}
