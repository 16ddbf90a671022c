/*
 * Hands out one GPCache per bucket, created on first request and kept in a static map, with a null
 * bucket treated as DEFAULT. init sets up DPCache only once, on its first call, using the context
 * and registers every bucket's cacheBucket with it.
 */
package com.dianping.gryphon;

import android.content.Context;

import com.dianping.cache.DPCache;

import java.util.HashMap;

public class GPCacheWrapper {
    public static GPCache getCache(GPCacheBucket bucket) {
        if(bucket == null) {
            bucket = GPCacheBucket.DEFAULT;
        }

        GPCache cache = bucketCaches.get(bucket);
        if(cache == null) {
            cache = new GPCacheImpl(bucket);
            bucketCaches.put(bucket, cache);
        }
        return cache;
    }

    private static HashMap<GPCacheBucket, GPCache> bucketCaches
            = new HashMap<GPCacheBucket, GPCache>();

    static boolean initialized = false;
    public static void init(Context context) {
        if (!initialized) {
            DPCache.init(context);
            for (GPCacheBucket b : GPCacheBucket.values()) {
                DPCache.getInstance().addBucket(b.cacheBucket);
            }
            initialized = true;
        }
    }
}
