package com.meituan.android.common.locate.loader.strategy;

import android.location.LocationManager;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationInfo;

/**
 * Waits for a fresh fix of the GPS; until the timeout, others are passed over.
 */
public class Accurate extends Newest {
    public Accurate(LoadConfig config) {
        super(config);
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        return super.adopt(locationInfo) && LocationManager.GPS_PROVIDER.equals(locationInfo.location.getProvider());
    }
}
