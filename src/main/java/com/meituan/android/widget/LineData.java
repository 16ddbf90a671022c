/*
 * Holds one chart point, a float value and a text label, and reuses instances through a small
 * fixed-size pool. obtain takes a pooled object or allocates a new one, and recycle puts it back.
 * The pool is a last-in, first-out stack on an array, and the shared static pool is the
 * unsynchronized SimplePool with 50 slots.
 */
package com.meituan.android.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LineData {
    public float value;
    public String label;

    static final class Pools {
        private Pools() {
        }

        /**
         * Array-backed stack in which slots 0 to size minus 1 hold the pooled items.
         */
        public static class SimplePool<T> implements Pool<T> {
            private final Object[] items;
            private int size;

            public SimplePool(int maxPoolSize) {
                if (maxPoolSize <= 0) {
                    throw new IllegalArgumentException("The max pool size must be > 0");
                } else {
                    this.items = new Object[maxPoolSize];
                }
            }

            @Override
            public T acquire() {
                if (size > 0) {
                    int index = size - 1;
                    T item = (T) items[index];
                    // Cleared so the pool keeps no reference to an item it has handed out.
                    items[index] = null;
                    --size;
                    return item;
                }
                return null;
            }

            @Override
            public boolean release(@NonNull T t) {
                // Identity scan over the pooled items, so releasing the same object twice throws
                // instead of letting two later callers obtain it.
                if (isInPool(t)) {
                    throw new IllegalStateException("Already in the pool!");
                } else if (size < items.length) {
                    items[size] = t;
                    ++size;
                    return true;
                }
                // When the pool is full the item is dropped and left to the garbage collector.
                return false;
            }

            private boolean isInPool(@NonNull T item) {
                for (int i = 0; i < size; i++) {
                    if (items[i] == item) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Both operations take one private lock, so concurrent acquire and release calls keep size
         * and items consistent, including the duplicate check inside release.
         */
        public static class SynchronizedPool<T> extends SimplePool<T> {
            private final Object lock = new Object();

            public SynchronizedPool(int maxPoolSize) {
                super(maxPoolSize);
            }

            @Override
            public T acquire() {
                synchronized (lock) {
                    return super.acquire();
                }
            }

            @Override
            public boolean release(@NonNull T t) {
                synchronized (lock) {
                    return super.release(t);
                }
            }
        }

        interface Pool<T> {
            @Nullable
            T acquire();

            boolean release(@NonNull T t);
        }
    }


    /**
     * Not synchronized, so concurrent obtain and recycle calls are not guarded.
     */
    private static Pools.SimplePool<LineData> POOL = new Pools.SimplePool<>(50);

    public static LineData obtain(float value, String label) {
        LineData instance = POOL.acquire();
        if (instance == null) {
            return new LineData(value, label);
        }

        // A pooled object keeps its old fields until they are overwritten here.
        instance.value = value;
        instance.label = label;

        return instance;
    }

    /**
     * The caller must stop using this object afterwards, because a later obtain may hand it out
     * with new values.
     */
    public void recycle() {
        POOL.release(this);
    }

    public LineData(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
