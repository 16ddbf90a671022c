package com.dianping.dataservice.mapi;

/**
 * How an API request uses the local cache.
 * NORMAL, HOURLY and DAILY answer from the cache while the entry is fresh (five minutes, an
 * hour, since the start of the day) and fall back to the expired entry when the network fails;
 * SERVICE asks the server whether its cached entry is still good; CRITICAL goes to the network
 * first and answers from the cache only when the network fails; DISABLED never uses the cache.
 */
public enum CacheType {
    NORMAL, HOURLY, DAILY, SERVICE, CRITICAL, DISABLED
}
