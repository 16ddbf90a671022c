package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationInfo;

/**
 * Delivers the first fix got after the loader started; a cached or older one is passed over.
 */
public class Newest extends BaseLocationStrategy {
    private volatile long loadTime;

    public Newest(LoadConfig config) {
        super(config, 30 * 1000);
    }

    public void updateLoadTime() {
        loadTime = System.currentTimeMillis();
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        return isValid(locationInfo) && !locationInfo.isCachedLocation && locationInfo.locationGotTime >= loadTime;
    }
}
