package com.dianping.imagemanager.image.cache;

import android.content.Context;

import com.dianping.imagemanager.image.cache.disklrucache.DiskLruCacheWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The image disk caches, one a CacheBucket, each a DiskLruCacheWrapper named after its bucket.
 */
public class DiskCacheHelper {

    private static final int MAX_SIZE = 50 * 1024 * 1024;
    private static final Map<CacheBucket, DiskCache> caches = new EnumMap<>(CacheBucket.class);

    public static synchronized void init(Context context) {
        if (caches.isEmpty()) {
            for (CacheBucket bucket : CacheBucket.values()) {
                caches.put(bucket, new DiskLruCacheWrapper(context, "dpimage_" + bucket.name().toLowerCase(), MAX_SIZE));
            }
        }
    }

    private static synchronized DiskCache cache(CacheBucket bucket) {
        return caches.get(bucket == null ? CacheBucket.DEFAULT : bucket);
    }

    /** The cached file of a key, or null when there is none or the caches are not set up. */
    public static File getCacheFile(CacheBucket bucket, String key) {
        DiskCache cache = cache(bucket);
        if (cache == null || key == null) {
            return null;
        }
        File file = cache.get(key);
        return file != null && file.isFile() ? file : null;
    }

    /**
     * Copies the file at path into the cache under key and returns the cached copy's path; when
     * the copy can't be made, returns path as it was.
     */
    public static String saveToCache(final String path, CacheBucket bucket, String key) {
        DiskCache cache = cache(bucket);
        if (cache == null || path == null || key == null) {
            return path;
        }
        cache.put(key, new DiskCache.Writer() {
            @Override
            public boolean write(File file) {
                try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        });
        File cached = cache.get(key);
        return cached != null ? cached.getPath() : path;
    }

    public static synchronized void clear() {
        for (DiskCache cache : caches.values()) {
            cache.clear();
        }
    }
}
