package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationInfo;

/**
 * Delivers the first fix, fresh or cached; with "cacheValidTime" (ms) set, a cached fix must have
 * been got within that time.
 */
public class UseCache extends BaseLocationStrategy {
    private final long cacheValidTime;

    public UseCache(LoadConfig config) {
        super(config, 15 * 1000);
        cacheValidTime = readLong(config, "cacheValidTime", Long.MAX_VALUE);
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        if (!isValid(locationInfo)) {
            return false;
        }
        return !locationInfo.isCachedLocation
                || System.currentTimeMillis() - locationInfo.locationGotTime <= cacheValidTime;
    }
}
