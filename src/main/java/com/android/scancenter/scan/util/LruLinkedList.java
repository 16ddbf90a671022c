/*
 * A bounded FIFO list: add drops the head once the size cap is reached, then appends at the tail,
 * so the list keeps the newest entries.
 */
package com.android.scancenter.scan.util;

import android.support.annotation.NonNull;

import java.util.LinkedList;

/**
 * Lru链表
 */
public class LruLinkedList<E> {
    private int maxSize = 5;
    private final LinkedList<E> list = new LinkedList<>();

    public LruLinkedList(int size) {
        super();
        this.maxSize = size;
    }

    public void add(@NonNull E e) {
        // Example with size 3: A, B, C fill it; adding D removes A, leaving B, C, D. The size must
        // be at least 1, or remove() on the empty list throws NoSuchElementException.
        if (list.size() >= maxSize) {
            list.remove();
        }
        //在尾部插入
        list.offer(e);
    }

    public E getOldest() {//获取表头
        // Throws NoSuchElementException when the list is empty.
        return list.getFirst();
    }

    public boolean isFull() {
        return list.size() == maxSize;
    }

    public LinkedList<E> getList() {
        // Returns the live internal list, so adds made through it skip the size cap.
        return list;
    }

    public int size() {
        return list.size();
    }

    public boolean contains(@NonNull E type) {
        return list.contains(type);
    }

}
