package com.sankuai.common.net;

/**
 * Where a cached task's result came from: not run yet, the network, a cache entry still valid,
 * or an expired entry used because the network failed.
 */
public enum CachedResultStatus {
    NONE, NET, VALID_CACHE, INVALID_CACHE
}
