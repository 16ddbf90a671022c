package com.dianping.babel;

import com.dianping.babel.cache.CacheType;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A request of the API client as its cache sees it: the URL is the cache key.
 */
public class Request {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final long timeout;
    private final CacheType cacheType;

    public Request(String url, String method, HashMap<String, String> headers, InputStream input, long timeout,
                   CacheType cacheType) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.input = input;
        this.timeout = timeout;
        this.cacheType = cacheType;
    }

    public String getUrl() {
        return url;
    }

    public CacheType getCacheType() {
        return cacheType;
    }
}
