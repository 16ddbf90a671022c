package com.dianping.babel.cache;

/**
 * The cache use of a request of the API client; the same kinds as the API service's.
 */
public enum CacheType {
    NORMAL, HOURLY, DAILY, SERVICE, CRITICAL, DISABLED
}
