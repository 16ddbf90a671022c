/*
 * Holds MMKVHolder objects per MapId and keeps their combined mmkv size under a limit that scales
 * with the device's available memory. Trimming runs before each put and also every four minutes on
 * the pool, where it holds the observer's monitor. When over the limit, ids are sorted so the ones
 * to drop come last, then removed from the tail and each one reported to the observer.
 */
package com.meituan.android.cipstorage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MMCache {
    /**
     * Ids accessed within this window are ranked by size rather than by age.
     */
    private static final long RECENT_WINDOW_MS = 5 * 60 * 1000;

    private final HashMap<MapId, MMKVHolder> holders;
    /**
     * Has the same ids as holders; it stays in insertion order until trim sorts it.
     */
    private final ArrayList<MapId> accessOrder;
    private final static long MIN_CACHE_BYTES = 1024 * 1024;

    private final static long DEFAULT_CACHE_BYTES = 1024 * 1024;
    private final static long MAX_CACHE_BYTES = 8 * 1024 * 1024;
    private final static long TRIM_INTERVAL_MS = 4 * 60 * 1000;
    private IMMCacheObserver observer;

    MMCache(final IMMCacheObserver observer) {
        holders = new HashMap<>();
        accessOrder = new ArrayList<>();
        this.observer = observer;
        // Runs with onHandler false, so trimming happens on the pool thread; any Throwable from
        // trim is swallowed.
        CIPStorageContext.runtime.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                synchronized (observer) {
                    try {
                        trim();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }, TRIM_INTERVAL_MS, false);
    }

    private long computeCacheLimit() {
        // 总内存可能为0，这种情况下只能按默认的缓存限制来算
        ActivityManager activityManager = (ActivityManager) CIPStorageContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        try {
            activityManager.getMemoryInfo(memoryInfo);
        } catch (Throwable ignored) {
        }
        // If getMemoryInfo fails, the fields stay zero and the default limit is returned. A
        // threshold at or above totalMem falls back to totalMem alone.
        long totalMemory = memoryInfo.totalMem - memoryInfo.threshold;
        if (totalMemory <= 0) {
            totalMemory = memoryInfo.totalMem;
        }
        // 极端情况下，totalMemory可能为零，直接return DEFAULT_CACHE_BYTES
        if (totalMemory <= 0) {
            return DEFAULT_CACHE_BYTES;
        }
        // 按可用内存占比缩放缓存上限，并限制在[MIN_CACHE_BYTES, MAX_CACHE_BYTES]之间
        long cacheLimit = MAX_CACHE_BYTES * memoryInfo.availMem / totalMemory;
        // Example: totalMem 4 GiB minus a 256 MiB threshold gives 3.75 GiB; with 1.5 GiB
        // available, 8 MiB × 1.5 / 3.75 = 3.2 MiB, which lies within the 1–8 MiB range.
        if (cacheLimit < MIN_CACHE_BYTES) {
            cacheLimit = MIN_CACHE_BYTES;
        } else if (cacheLimit > MAX_CACHE_BYTES) {
            cacheLimit = MAX_CACHE_BYTES;
        }
        if (cacheLimit <= 0) {
            cacheLimit = DEFAULT_CACHE_BYTES;
        }
        return cacheLimit;
    }

    private long totalCacheSize() {
        long cacheSize = 0;
        for (Map.Entry<MapId, MMKVHolder> entry : holders.entrySet()) {
            MMKVHolder holder = entry.getValue();
            if (holder != null && holder.mmkv != null) {
                // Holders with a null mmkv add nothing to the total.
                cacheSize = cacheSize + holder.mmkv.size();
            }
        }
        return cacheSize;
    }

    private void trim() {
        long cacheSize = totalCacheSize();
        long cacheLimit = computeCacheLimit();
        if (cacheSize > cacheLimit) {
            final long now = SystemClock.uptimeMillis();
            // 排序后从列表末尾开始淘汰
            Collections.sort(accessOrder, new Comparator<MapId>() {
                @Override
                public int compare(MapId lhs, MapId rhs) {
                    long lr = now - lhs.lastAccessTime();
                    long rr = now - rhs.lastAccessTime();
                    // Example: A and B both used within five minutes, A 2 MB and B 1 MB. Then rs −
                    // ls = −1 MB, A sorts first and B goes to the tail, to be evicted first.
                    // Otherwise the more recent access sorts first, so the oldest ids sit at the
                    // tail.
                    if (lr <= RECENT_WINDOW_MS && rr <= RECENT_WINDOW_MS) {
                        MMKVHolder lh = holders.get(lhs);
                        MMKVHolder rh = holders.get(rhs);
                        long ls = 0;
                        if (lh != null && lh.mmkv != null) {
                            ls = lh.mmkv.size();
                        }
                        long rs = 0;
                        if (rh != null && rh.mmkv != null) {
                            rs = rh.mmkv.size();
                        }
                        long delta = rs - ls;
                        if (delta != 0) {
                            return (int) delta;
                        }
                    }
                    return (int) (rhs.lastAccessTime() - lhs.lastAccessTime());
                }
            });
            // Each eviction subtracts the holder's size and passes the id and holder to the
            // observer, after removal from both structures.
            while (cacheSize > cacheLimit) {
                MapId id = accessOrder.remove(accessOrder.size() - 1);
                MMKVHolder holder = holders.remove(id);
                if (holder != null && holder.mmkv != null) {
                    cacheSize = cacheSize - holder.mmkv.size();
                }
                if (observer != null) {
                    observer.onEvict(id, holder);
                }
            }
        }
    }

    /**
     * Plain lookup; the eviction order relies on MapId.lastAccessTime(), not on calls here.
     */
    MMKVHolder getHolder(MapId mapId) {
        return holders.get(mapId);
    }

    /**
     * Returns HashMap's live key view, not a copy.
     */
    Set<MapId> getIds() {
        return holders.keySet();
    }

    /**
     * Trimming happens before the insert, so this call never evicts the holder it adds.
     */
    void put(MapId mapId, MMKVHolder holder) {
        trim();
        holders.put(mapId, holder);
        accessOrder.add(mapId);
    }

    void remove(MapId mapId) {
        holders.remove(mapId);
        // ArrayList.remove(Object) drops only the first matching id.
        accessOrder.remove(mapId);
    }

    interface IMMCacheObserver {
        void onEvict(MapId mapId, MMKVHolder holder);
    }
}
