package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationInfo;

/**
 * Delivers every fix as it comes and keeps the loader running.
 */
public class Instant extends BaseLocationStrategy {
    public Instant(LoadConfig config) {
        super(config, 30 * 1000);
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        return isValid(locationInfo);
    }
}
