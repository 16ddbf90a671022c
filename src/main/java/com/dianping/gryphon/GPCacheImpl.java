/*
 * Backs the GPCache contract with one bucket of the shared DPCache singleton. Each get, put,
 * lookup and removal first passes the key through toCacheKey, which returns it unchanged here, and
 * then calls DPCache with this bucket's name. putStream drains the stream into memory and hands
 * the bytes to putBytes, so both write paths end in the same DPCache.put call.
 */
package com.dianping.gryphon;

import com.dianping.cache.DPCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class GPCacheImpl extends GPCache {

    public GPCacheImpl(GPCacheBucket bucket) {
        this.bucket = bucket;
        // The lower-cased string form of the bucket is the bucket name sent to DPCache on every
        // call.
        bucketName = this.bucket.toString().toLowerCase();
        cache = DPCache.getInstance();
    }

    @Override
    protected boolean isAsyncSupported() {
        return false;
    }

    @Override
    protected String toCacheKey(String key) {
        return key;
    }

    /**
     * The same expiry value is passed to DPCache on get, put, remove and path lookups; containsKey
     * passes none.
     */
    private long expireMillis = 31539599999L;
    private GPCacheBucket bucket;

    private DPCache cache;
    private String bucketName;

    @Override
    public List<String> listKeys() {
        return null;
    }

    @Override
    public void getAsync(final String key, final GetCacheCallback callback) {
        // The listener reports the caller's original key rather than the mapped cache key, and
        // drops the result when callback is null.
        cache.getAsync(toCacheKey(key), bucketName, expireMillis, new DPCache.OnGetListener<byte[]>() {
            @Override
            public void onGet(String cacheKey, byte[] value) {
                if (callback != null) {
                    callback.onCacheLoaded(GPCacheImpl.this, key, value);
                }
            }
        });
    }

    @Override
    public boolean putStream(InputStream ins, String key) {
        boolean ret = false;
        if (ins != null) {
            try {
                // The buffer starts at 16384 bytes, or at available() plus 4096 bytes when that
                // estimate is positive, e.g. avail 10000 gives 14096; it still grows if the stream
                // turns out longer.
                int allocSize = 16384;
                int avail = ins.available();
                if(avail > 0) {
                    allocSize = avail + 4096;
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream(allocSize);
                byte[] buffer = new byte[16384];
                int len;
                // Reads in 16 KiB chunks until read returns -1; the stream is left open for the
                // caller.
                while (true) {
                    len = ins.read(buffer, 0, buffer.length);
                    if (len != -1) {
                        bos.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }
                bos.flush();
                byte[] byteArray = bos.toByteArray();
                ret = putBytes(byteArray, key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean putBytes(byte[] data, String key) {
        return cache.put(toCacheKey(key), bucketName, data, expireMillis, false);
    }

    @Override
    public byte[] getBytes(String key) {
        return cache.getBytes(toCacheKey(key), bucketName, expireMillis);
    }

    @Override
    public boolean containsKey(String key) {
        return cache.contains(toCacheKey(key), bucketName);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean removeKey(String key) {
        return cache.remove(toCacheKey(key), bucketName, expireMillis);
    }

    @Override
    public String getFilePath(String key) {
        return cache.getFilePath(toCacheKey(key), bucketName, expireMillis);
    }

    @Override
    public String getString(String key) {
        return cache.getString(toCacheKey(key), bucketName, expireMillis);
    }
}
