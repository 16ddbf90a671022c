/*
 * Process-wide cache of raw animated-image bytes keyed by string, held in an Android LruCache that
 * keeps the five most recently used entries and evicts the least recently used beyond that. The
 * holder class creates the single instance when getInstance is first called, and each public
 * method is synchronized on it.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.util.LruCache;

public class AnimatedImageDataCache {

    private static final String TAG = "AnimatedImageDataCache";
    private LruCache<String, byte[]> cache;
    // maximum number of cached entries
    private static final int DEFAULT_CAPACITY = 5;

    private static class AnimatedImageDataCacheInnerClass {
        static final AnimatedImageDataCache INSTANCE = new AnimatedImageDataCache();
    }

    private AnimatedImageDataCache() {
        initCache(DEFAULT_CAPACITY);
    }

    public static AnimatedImageDataCache getInstance() {
        return AnimatedImageDataCacheInnerClass.INSTANCE;
    }

    private void initCache(int capacity) {
        cache = new LruCache<>(capacity);
    }

    private LruCache<String, byte[]> getCache() {
        if (cache == null) {
            initCache(DEFAULT_CAPACITY);
        }
        return cache;
    }

    /**
     * A null key is turned away with false instead of reaching LruCache, which throws on null
     * keys.
     */
    public synchronized boolean put(final String key, byte[] value) {
        if (key == null) {
            return false;
        }
        getCache().put(key, value);
        return true;
    }

    public synchronized byte[] get(final String key) {
        if (key == null) {
            return null;
        }
        byte[] result = getCache().get(key);
        if (result == null) {
            getCache().remove(key);
        }
        return result;
    }

    public synchronized void clear() {
        getCache().evictAll();
    }

}
