/*
 * A non-blocking read/write guard per key, shared by all callers through one lock. Any number of
 * readers may hold a key, a writer only when no reader does, and each call returns false instead
 * of waiting.
 */
package com.dianping.titans.service;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.HashMap;

final class ResourceRWGuarder {
    private static final Object LOCK = new Object();
    /**
     * Open read count per key; a key leaves the map when its count returns to zero.
     */
    private static final HashMap<String, Integer> readCounts = new HashMap<>();
    /**
     * Keys with a write in progress, used as a set; the values are always null.
     */
    private static final HashMap<String, Boolean> writingKeys = new HashMap<>();

    private ResourceRWGuarder() {
    }

    /**
     * 读定义，加读锁，读状态下不可写
     */
    static boolean guardRead(String key, boolean begin) {
        // begin true adds a reader and false removes one; both are refused while the key is being
        // written. A release with no matching begin throws in debug builds and is clamped to zero
        // otherwise.
        synchronized (LOCK) {
            // 如果正在写，无法读取
            if (writingKeys.containsKey(key)) {
                return false;
            }

            // 更新读计数
            Integer readCount = readCounts.get(key);
            if (null == readCount) {
                readCount = 0;
            }
            if (begin) {
                readCounts.put(key, readCount + 1);
            } else {
                final int nextCount = readCount - 1;
                if (nextCount < 0) {
                    if (KNBWebManager.isDebug()) {
                        throw new RuntimeException("incorrectly read state: " + key);
                    }
                    readCount = 0;
                } else {
                    readCount = nextCount;
                }
                if (0 == readCount) {
                    readCounts.remove(key);
                } else {
                    readCounts.put(key, readCount);
                }
            }
            return true;
        }
    }

    /**
     * 写定义，无读锁情况下，才可加写锁
     */
    static boolean guardWrite(String key, boolean end, boolean isWriting) {
        // A write is started with end false and isWriting true, and ended with end true and
        // isWriting false. Both are refused while readers exist. Starting requires the key to be
        // absent from writingKeys and ending requires it present, so a second start on a key
        // already being written returns false.
        synchronized (LOCK) {
            // 如果正在读，无法写入
            Integer readCount = readCounts.get(key);
            if (null != readCount && readCount > 0) {
                return false;
            }

            // 已经加上写锁，或未加写锁时，无法开启/关闭
            if (writingKeys.containsKey(key) != end) {
                return false;
            }

            // 开始/结束写锁
            if (isWriting) {
                writingKeys.put(key, null);
            } else {
                writingKeys.remove(key);
            }

            return true;
        }
    }
}
