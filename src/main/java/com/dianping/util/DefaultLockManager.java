/*
 * Hands out one ReentrantLock per key, creating its Ref on first request and removing it from the
 * map once no caller holds or waits for it. Each Ref's holdCount counts acquireLock calls not yet
 * matched by releaseLock, and both lockMap and holdCount change only while synchronized on
 * lockMap. Every lock method calls acquireLock, then waits on the lock outside that block, and
 * gives the count back when it does not get the lock. unlock must follow a successful lock on the
 * same key.
 */
package com.dianping.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultLockManager<K> implements LockManager<K> {
    private LinkedList<Ref> refPool = new LinkedList<Ref>();
    private HashMap<K, Ref> lockMap;

    private static class Ref {
        ReentrantLock lock;
        int holdCount;

        public Ref() {
            lock = new ReentrantLock();
            holdCount = 0;
        }
    }

    public DefaultLockManager() {
        this(16);
    }

    public DefaultLockManager(int initialCapacity) {
        lockMap = new HashMap<K, Ref>(initialCapacity);
    }

    /**
     * Acquires the lock
     *
     * @param key the key of the lock
     * @return the lock
     */
    private ReentrantLock acquireLock(K key) {
        // The count rises before the caller blocks on the lock, so a waiting thread keeps the
        // entry mapped and a second caller gets the same lock instead of a new one.
        synchronized (lockMap) {
            Ref ref = lockMap.get(key);
            if (ref == null) {
                ref = refPool.poll();
                if (ref == null) {
                    ref = new Ref();
                }
                lockMap.put(key, ref);
            }
            ref.holdCount++;
            return ref.lock;
        }
    }

    /**
     * Releases the lock
     *
     * @param key the key of the lock
     * @return the lock, or null if no lock is held for the key
     */
    private ReentrantLock releaseLock(K key) {
        synchronized (lockMap) {
            Ref ref = lockMap.get(key);
            if (ref == null) {
                return null;
            } else {
                ref.holdCount--;
                // At zero the key leaves the map and the next acquireLock for it starts a new Ref;
                // e.g. two holders give a count of 2, and the entry goes only after both release.
                if (ref.holdCount == 0) {
                    lockMap.remove(key);
                }
                return ref.lock;
            }
        }
    }

    @Override
    public void lock(K key) {
        acquireLock(key).lock();
    }

    @Override
    public void lockInterruptibly(K key) throws InterruptedException {
        ReentrantLock l = acquireLock(key);
        try {
            l.lockInterruptibly();
        } catch (InterruptedException e) {
            releaseLock(key);
            throw e;
        }
    }

    @Override
    public boolean tryLock(K key) {
        if (acquireLock(key).tryLock()) {
            return true;
        }
        releaseLock(key);
        return false;
    }

    @Override
    public boolean tryLockWithTimeout(K key, long time, TimeUnit unit)
            throws InterruptedException {
        ReentrantLock l = acquireLock(key);
        boolean locked = false;
        // The finally block also runs when the timed wait is interrupted, so the count is given
        // back before InterruptedException propagates.
        try {
            locked = l.tryLock(time, unit);
        } finally {
            if (!locked) {
                releaseLock(key);
            }
        }
        return locked;
    }

    @Override
    public void unlock(K key) {
        ReentrantLock l = releaseLock(key);
        // A key with no entry was not locked through this manager, so this throws the same
        // exception type ReentrantLock uses for an unheld lock.
        if (l == null) {
            throw new IllegalMonitorStateException();
        } else {
            l.unlock();
        }
    }

    public int getHeldCount() {
        return lockMap.size();
    }

    public int getReuseCount() {
        return refPool.size();
    }

    @Override
    public String toString() {
        return "DefaultLockManager, holding=" + getHeldCount() + ", reuses=" + getReuseCount();
    }
}
