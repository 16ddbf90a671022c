/*
 * Keeps decoded bitmaps in memory in two LRU caches: a default cache bounded by the total byte
 * count of its bitmaps, and an icon cache capped at 50 entries. put stores into the cache chosen
 * by bucket. get looks in that bucket's cache first and then in the other, and reports hit or miss
 * and the elapsed time to MonitorUtils. init has to run before any other call: otherwise the
 * caches are built on first use with a fixed 10 MiB budget, and once built, init leaves them
 * unchanged.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.MonitorUtils;

/**
 * MemoryCache 使用LruCache实现
 */
public class ImageMemoryCache {

    private LruCache<String, MemoryCacheEntry> memoryCache;
    private LruCache<String, MemoryCacheEntry> iconCache;
    private boolean initialized = false;
    private static final int MAX_SIZE_BYTES = 10 * 1024 * 1024;
    private static final String TAG = "ImageMemoryCache";

    private static class ImageMemoryCacheInnerClass {
        static final ImageMemoryCache INSTANCE = new ImageMemoryCache();
    }

    private ImageMemoryCache() {
    }

    public static ImageMemoryCache getInstance() {
        return ImageMemoryCacheInnerClass.INSTANCE;
    }

    private void initCaches(int maxSizeByte) {
        // sizeOf returns the bitmap's byte count, or 0 for an entry without a bitmap, so the
        // budget counts pixel data only; for example, a 100x100 ARGB_8888 bitmap counts 40,000
        // bytes.
        memoryCache = new LruCache<String, MemoryCacheEntry>(maxSizeByte) {
            @Override
            protected int sizeOf(String key, MemoryCacheEntry value) {
                return sizeOfEntry(key, value);
            }

            protected int sizeOfEntry(String key, MemoryCacheEntry value) {
                if (value != null && value.bitmap != null) {
                    return value.bitmap.getByteCount();
                }
                return 0;
            }
        };
        // This cache uses LruCache's default size of 1 per entry, so the cap is 50 icons, not 50
        // bytes.
        iconCache = new LruCache<>(50);
        initialized = true;
    }

    private LruCache<String, MemoryCacheEntry> getDefaultCache() {
        if (!initialized || memoryCache == null || iconCache == null) {
            initCaches(MAX_SIZE_BYTES);
        }
        return memoryCache;
    }

    private LruCache<String, MemoryCacheEntry> getIconCache() {
        if (!initialized || memoryCache == null || iconCache == null) {
            initCaches(MAX_SIZE_BYTES);
        }
        return iconCache;
    }

    public boolean put(final String key, CacheBucket bucket, Bitmap bitmap, boolean isReusable) {
        if (key == null || bitmap == null) {
            return false;
        }
        MemoryCacheEntry entry = new MemoryCacheEntry();
        entry.bitmap = bitmap;
        entry.reusable = isReusable;
        // Any bucket other than ICON, null included, goes to the default cache.
        if (CacheBucket.ICON == bucket) {
            getIconCache().put(key, entry);
        } else {
            getDefaultCache().put(key, entry);
        }
        return true;
    }

    public Bitmap get(String key, CacheBucket bucket, boolean isRgb565, boolean isResueable) {
        if (key == null) {
            return null;
        }
        Bitmap result;
        CacheBucket firstBucket;
        LruCache<String, MemoryCacheEntry> firstTryingCache;
        LruCache<String, MemoryCacheEntry> secondTryingCache;
        if (CacheBucket.ICON == bucket) {
            firstBucket = CacheBucket.ICON;
            firstTryingCache = getIconCache();
            secondTryingCache = getDefaultCache();
        } else {
            firstBucket = CacheBucket.DEFAULT;
            firstTryingCache = getDefaultCache();
            secondTryingCache = getIconCache();
        }
        long start = System.currentTimeMillis();
        result = getFromCache(key, firstTryingCache, isRgb565, isResueable);
        if (result == null) {
            result = getFromCache(key, secondTryingCache, isRgb565, isResueable);
        }
        long cost = System.currentTimeMillis() - start;
        // The metric is named after the first bucket tried; 200 marks a hit in either cache and -1
        // a miss.
        MonitorUtils.report("memCacheHit." + firstBucket.toString().toLowerCase(), result != null ? 200 : -1, 0, 0, (int) cost, 5, 10000);
        return result;
    }

    private Bitmap getFromCache(String key, LruCache<String, MemoryCacheEntry> cache, boolean isRgb565, boolean isResueable) {
        MemoryCacheEntry entry = cache.get(key);
        if (entry != null && entry.bitmap != null) {
            Bitmap bitmap = entry.bitmap;
            // A recycled bitmap cannot be drawn, so its entry is dropped and the lookup counts as
            // a miss.
            if (bitmap.isRecycled()) {
                cache.remove(key);
                return null;
            }
            // These two checks make the lookup a miss without removing the entry, so it stays
            // available to other callers.
            if (isRgb565 && bitmap.getConfig() == Bitmap.Config.RGB_565) {
                return null;
            }
            if (!isResueable && entry.reusable) {
                return null;
            }
            return bitmap;
        }
        return null;
    }

    public void init(Context context) {
        if (!initialized) {
            try {
                // getMemoryClass is in megabytes, and shifting by 16 gives one sixteenth of it in
                // bytes; for example, 256 << 16 = 16,777,216 bytes (16 MiB).
                int maxMemoryCacheSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() << 16;
                initCaches(maxMemoryCacheSize);
            } catch (Throwable e) {
                initCaches(MAX_SIZE_BYTES);
            }
        }
    }

    public void clear() {
        getDefaultCache().evictAll();
        getIconCache().evictAll();
    }

}
