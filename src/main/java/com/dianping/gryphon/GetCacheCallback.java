package com.dianping.gryphon;

/**
 * Receives the value that GPCache.getAsync loaded for a key, or null when there is none.
 */
public interface GetCacheCallback {
    void onCacheLoaded(GPCache cache, String key, byte[] value);
}
