package com.sankuai.common.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response cache entry of the cached tasks, chosen by key, valid for a time in milliseconds.
 */
public interface Cache {

    Cache setKey(String key);

    Cache setValidity(long validity);

    long getLastModified();

    boolean hasCache();

    boolean isExpired();

    void save(InputStream is) throws IOException;

    InputStream get() throws IOException;

    void removeCache();
}
