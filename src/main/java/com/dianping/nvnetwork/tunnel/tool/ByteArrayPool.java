/*
 * Recycles byte arrays to cut allocation: callers take a buffer of at least a given length with
 * getBuffer and hand it back with returnBuffer. Two lists hold the same arrays, one in return
 * order for eviction and one sorted by length for lookup. currentSize tracks their combined bytes
 * against sizeLimit. Every method that touches this state synchronizes on the pool.
 */
package com.dianping.nvnetwork.tunnel.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {

    /**
     * Orders arrays by length alone; the subtraction cannot overflow because array lengths are
     * never negative.
     */
    protected static final Comparator<byte[]> sizeComparator = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };
    /**
     * 由LinkedList实现的缓存，用LRU（最近最少使用）算法管理。
     */
    private List<byte[]> pooledBuffers = new LinkedList<>();
    /**
     * 由按长度排序的pooledBuffers的缓存副本。 不需要create / GC（用作二进制搜索空间）。
     */
    private List<byte[]> sortedBuffers = new ArrayList<>(64);
    /**
     * 池中当前字节的总量。
     */
    private int currentSize = 0;
    /**
     * 以字节为单位的最大池大小，由构造函数设置。
     */
    private final int sizeLimit;

    /**
     * 初始化ByteArrayPool。
     *
     * @param sizeLimit 池中允许的最大字节数
     */
    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * 从池中删除缓冲区，直到大小降到sizeLimit。
     */
    private synchronized void trim() {
        // Evicts from the head of pooledBuffers, so the earliest returned array goes first; with a
        // limit of 100 holding 60 then 50 bytes, the 60-byte array is dropped and 50 remain. Both
        // lists remove by identity, since arrays do not override equals.
        while (currentSize > sizeLimit) {
            byte[] buffer = pooledBuffers.remove(0);
            sortedBuffers.remove(buffer);
            currentSize -= buffer.length;
        }
    }

    /**
     * 将缓冲区返回到池中，如果它不适合该池，则丢弃它。 调用调用程序后，不要使用该缓冲区。
     * <p>
     * 这里默认byte[]可以重用，不将其设置为null。
     */
    public synchronized void returnBuffer(byte[] buf) {
        // Null is ignored, and so is any array longer than the whole limit, because it could never
        // fit.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        pooledBuffers.add(buf);
        // binarySearch returns -(insertion point)-1 when no array of that length exists; for
        // lengths [8, 32] and a 16-byte buffer it returns -2, so pos becomes 1 and the list stays
        // sorted. For an equal length the array is inserted at the index that was found.
        int pos = Collections.binarySearch(sortedBuffers, buf, sizeComparator);
        if (pos < 0) {
            pos = -pos - 1;
        }
        sortedBuffers.add(pos, buf);
        currentSize += buf.length;
        trim();

    }

    /**
     * 返回最小大小为len个字节的缓冲区。 如果没有足够的缓冲区可用，则可能会重新分配。
     *
     * @param len 请求的缓冲区的最小大小（以字节为单位）。
     * @return 一个至少len字节的字节数组。
     */
    public synchronized byte[] getBuffer(int len) {
        // Scanning from the smallest array returns the first one that is long enough, the best
        // fit, which may be longer than len. With no fit, a new array of exactly len bytes is
        // allocated and not counted in the pool.
        for (int i = 0; i < sortedBuffers.size(); i++) {
            byte[] buf = sortedBuffers.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                sortedBuffers.remove(i);
                pooledBuffers.remove(buf);
                return buf;
            }

        }
        return new byte[len];
    }

}
