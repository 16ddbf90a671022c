/*
 * Abstract cache contract over string keys. Callers store raw bytes or a whole stream and read
 * entries back as bytes, a string or a file path. They can also check or remove an entry, or load
 * it through a callback, while subclasses map caller keys to storage keys in toCacheKey.
 */
package com.dianping.gryphon;

import java.io.InputStream;
import java.util.List;

public abstract class GPCache {
    public abstract List<String> listKeys();
    public abstract void getAsync(String key, GetCacheCallback callback);
    public abstract boolean putStream(InputStream ins, String key);
    public abstract boolean putBytes(byte[] data, String key);
    public abstract byte[] getBytes(String key);
    protected abstract boolean isAsyncSupported();
    public abstract boolean containsKey(String key);
    public abstract boolean isReady();
    public abstract boolean removeKey(String key);
    public abstract String getString(String key);
    public abstract String getFilePath(String key);
    protected abstract String toCacheKey(String key);
}
