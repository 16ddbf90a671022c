/*
 * Recycles byte arrays up to a total of sizeLimit bytes. Each pooled buffer sits in two lists: one
 * ordered by insertion, oldest first, used for eviction, and one sorted by length, used for
 * best-fit lookup. get() returns the smallest pooled buffer at least as long as requested, or a
 * new array of exactly that size. Returned buffers can be longer than asked for and keep their old
 * contents.
 */
package com.dianping.starman.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {

        public int compareBySize(byte[] lhs, byte[] rhs) {
            // Lengths are never negative, so this subtraction cannot overflow.
            return lhs.length - rhs.length;
        }

        @Override
        public int compare(byte[] object1, byte[] object2) {
            return compareBySize(object1, object2);
        }
    };
    private List<byte[]> buffersByLastUse = new LinkedList<byte[]>();
    private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);
    private int currentSize = 0;

    private final int sizeLimit;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }


    private synchronized void trim() {
        while (currentSize > sizeLimit) {
            // Evicts the oldest buffer. Example: with limit 10, putting 6 bytes and then another 6
            // makes the total 12, so the first buffer is dropped and the total returns to 6.
            byte[] buffer = buffersByLastUse.remove(0);
            // remove(Object) uses equals, which for arrays is identity, so exactly this buffer
            // leaves the size list.
            buffersBySize.remove(buffer);
            currentSize -= buffer.length;
        }
    }

    public synchronized void put(byte[] buffer) {
        // A single buffer larger than the whole limit could never be kept, so it is not pooled.
        if (buffer == null || (buffer.length > sizeLimit)) {
            return;
        }
        buffersByLastUse.add(buffer);
        int pos = Collections.binarySearch(buffersBySize, buffer, SIZE_COMPARATOR);
        if (pos < 0) {
            // binarySearch returns -(insertionPoint) - 1 when no equal length is present; this
            // converts it back to the index that keeps the list sorted.
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buffer);
        currentSize += buffer.length;
        trim();
    }

    public synchronized byte[] get(int size) {
        for (int i = 0; i < buffersBySize.size(); i++) {
            byte[] buffer = buffersBySize.get(i);
            // The list is sorted ascending, so the first match is the smallest buffer that fits.
            if (buffer.length >= size) {
                currentSize -= buffer.length;
                buffersBySize.remove(i);
                buffersByLastUse.remove(buffer);
                return buffer;
            }
        }
        return new byte[size];
    }
}
