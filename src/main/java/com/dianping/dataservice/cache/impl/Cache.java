package com.dianping.dataservice.cache.impl;

/**
 * One row of a cache table: key, body, time stored and the headers as JSON.
 */
public class Cache {
    public final String key;
    public final byte[] data;
    public final long time;
    public final String headers;

    public Cache(String key, byte[] data, long time, String headers) {
        this.key = key;
        this.data = data;
        this.time = time;
        this.headers = headers;
    }
}
