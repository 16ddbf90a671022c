package com.dianping.monitor.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Recycles byte arrays while keeping their combined length within sizeLimit. Both lists hold the
 * same arrays and must always change together.
 */
public class ByteArrayPool {
    /**
     * The buffers in the pool, in order of last use
     */
    private List<byte[]> buffersLru;
    /**
     * The buffers in the pool, sorted by buffer size
     */
    private List<byte[]> buffersBySize;

    /**
     * The total size of the buffers in the pool
     */
    private int currentSize;
    /**
     * The size limit of the buffers in the pool
     */
    private final int sizeLimit;

    /**
     * Compares by size
     */
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        public int compareBySize(byte[] lhs, byte[] rhs) {
            // Subtraction cannot overflow here, since array lengths are never negative.
            return lhs.length - rhs.length;
        }

        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return compareBySize(lhs, rhs);
        }
    };

    public ByteArrayPool(int limit) {
        buffersLru = new LinkedList<byte[]>();
        buffersBySize = new ArrayList<byte[]>(64);
        currentSize = 0;
        this.sizeLimit = limit;
    }

    /**
     * Trims the pool to the size limit
     */
    private synchronized void trimToSize() {
        while (currentSize > sizeLimit) {
            // Evicts the least recently returned buffer first, until the total fits.
            byte[] buffer = buffersLru.remove(0);
            buffersBySize.remove(buffer);
            currentSize -= buffer.length;
        }
    }

    public synchronized void returnBuffer(byte[] buffer) {
        // A buffer longer than the whole limit could never stay, so it is dropped at once.
        if (buffer == null || buffer.length > sizeLimit) {
            return;
        }
        buffersLru.add(buffer);
        // Inserting at the search point keeps buffersBySize sorted. Equal sizes land at any
        // matching slot.
        int pos = Collections.binarySearch(buffersBySize, buffer, SIZE_COMPARATOR);
        if (pos < 0) {
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buffer);
        currentSize += buffer.length;
        trimToSize();
    }

    /**
     * Returns a buffer from the pool if one is available in the requested size, or allocates a new one if a pooled
     * one is not available.
     * 
     * @param len the minimum size, in bytes, of the requested buffer
     * @return a byte[] buffer is returned
     */
    public synchronized byte[] getBuffer(int len) {
        // Because the list is sorted, the first hit is the smallest buffer of at least len. That
        // buffer may be longer than len.
        for (int i = 0; i < buffersBySize.size(); i++) {
            byte[] buf = buffersBySize.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                buffersLru.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }
}
