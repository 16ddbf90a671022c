/*
 * Thread-safe, optionally bounded list of entries guarded by a read-write lock. When the capacity
 * is reached, adding evicts the oldest entry and calls release() on it if it implements
 * IFinalizer; clearing releases the entries in the same way. In combining mode, a new entry that
 * compares equal to an existing one is merged into that one instead of being stored. drain returns
 * the entries' toString values and can clear the list under the same lock.
 */
package com.meituan.android.yoda.model.behavior.collection;

import com.meituan.android.yoda.interfaces.IFinalizer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Storage<T> {

    /**
     * Receives the data of an equal entry that is being merged into this one.
     */
    public interface Combine<T> {
        void combineWith(T other);
    }

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private LinkedList<T> items;
    private int capacity = -1;
    private boolean combining = false;

    public Storage() {
        this(-1);
    }

    public Storage(int capacity) {
        this(capacity, false);
    }

    public Storage(int capacity, boolean combining) {
        this.combining = combining;
        // A zero or negative capacity is stored as -1, which means unbounded.
        this.capacity = capacity <= 0 ? -1 : capacity;
        items = new LinkedList<T>() {
            // Evicts before each append so the size never exceeds capacity: with capacity 15 and
            // 15 items, one is removed and then one is added, leaving 15.
            private void evictOverflow() {
                if (Storage.this.capacity != -1) {
                    while (size() >= Storage.this.capacity) {
                        removeFirst();
                    }
                }
            }

            @Override
            public void addLast(T object) {
                evictOverflow();
                super.addLast(object);
            }

            @Override
            public void clear() {
                // Only the first element's type decides whether elements are released, so the list
                // is expected to hold a single type.
                if (size() > 0 && get(0) instanceof IFinalizer) {
                    Iterator<T> iterator = iterator();
                    while (iterator.hasNext()) {
                        IFinalizer finalizer = (IFinalizer) iterator.next();
                        finalizer.release();
                    }
                }
                super.clear();
            }

            @Override
            public T removeFirst() {
                // Evicted or removed entries are released at once, so they must not be used after
                // removal.
                T result = super.removeFirst();
                if (result instanceof IFinalizer) {
                    IFinalizer finalizer = (IFinalizer) result;
                    finalizer.release();
                }
                return result;
            }
        };
    }

    public Storage(boolean combining) {
        this(-1, combining);
    }

    /**
     * Callers must hold the lock, because this iterates the list directly.
     */
    private String[] snapshot() {
        String[] result = new String[items.size()];
        int i = 0;
        for (final T value : items) {
            result[i++] = value.toString();
        }
        return result;
    }

    public int size() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public void add(T object) {
        try {
            lock.writeLock().lock();

            if (combining) {
                // Combining needs both interfaces. Otherwise a RuntimeException is thrown, and the
                // finally block still unlocks.
                if (object instanceof Comparable && object instanceof Combine) {
                    Comparable<T> origin = (Comparable<T>) object;

                    boolean combined = false;
                    for (T exist : items) {
                        // The first existing entry that compares equal absorbs the new one. The
                        // new object is then released rather than stored, so it neither takes a
                        // slot nor evicts anything.
                        if (origin.compareTo(exist) == 0) {
                            ((Combine<T>) exist).combineWith(object);
                            combined = true;
                            break;
                        }
                    }

                    if (combined) {
                        IFinalizer.Impl.releaseObject(object);
                    } else {
                        items.addLast(object);
                    }
                } else {
                    throw new RuntimeException("you must implement interface:Combine and Comparable");
                }
            } else {
                items.addLast(object);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Without clear, a read lock allows concurrent snapshots. With clear, the write lock keeps any
     * add from landing between the snapshot and the clear.
     */
    public String[] drain(boolean clear) {
        String[] result;

        if (!clear) {
            try {
                lock.readLock().lock();
                result = snapshot();
            } finally {
                lock.readLock().unlock();
            }
        } else {
            try {
                lock.writeLock().lock();
                result = snapshot();
                // The string snapshot is taken before clear releases the entries, so the returned
                // strings are unaffected by the release.
                items.clear();
            } finally {
                lock.writeLock().unlock();
            }
        }
        return result;
    }

    public void clear() {
        try {
            lock.writeLock().lock();
            items.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

}
