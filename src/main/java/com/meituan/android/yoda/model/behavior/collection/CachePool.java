/*
 * Fixed-capacity LIFO stack of reusable objects in which duplicates are detected by identity. push
 * refuses null, duplicate and overflow items; pop returns null when empty; release drops the
 * backing array, which the next call recreates empty.
 */
package com.meituan.android.yoda.model.behavior.collection;

import com.meituan.android.yoda.interfaces.IFinalizer;

public class CachePool<T> implements IFinalizer {

    private int capacity = 4;
    private int top = -1;
    private Object[] items;

    public CachePool(int capacity) {
        // A zero or negative capacity becomes 0, which makes every push return false.
        this.capacity = capacity <= 0 ? 0 : capacity;
        items = new Object[this.capacity];
    }

    /**
     * Linear scan with reference equality, so an equal but distinct object counts as absent.
     */
    private boolean contains(T item) {
        boolean result = false;
        ensureItems();
        for (int i = 0; i <= top; ++i) {
            if (items[i] == item) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Recreates the array after release(), so the pool can be used again at its original capacity.
     */
    private void ensureItems() {
        if (items == null) {
            items = new Object[capacity];
            top = -1;
        }
    }

    @Override
    public void release() {
        items = null;
        top = -1;
    }

    public boolean push(T item) {
        if (item == null || contains(item)) {
            return false;
        }

        ensureItems();
        boolean result = false;
        // When the stack is full the item is not kept and false is returned.
        if (top < items.length - 1) {
            top++;
            items[top] = item;
            result = true;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public T pop() {
        T result = null;
        ensureItems();
        if (top >= 0) {
            result = (T) items[top];
            // Clears the popped slot so the pool holds no reference to an object it has handed
            // out.
            items[top] = null;
            top--;
        }
        return result;
    }
}
