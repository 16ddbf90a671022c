/*
 * Selects the system GPS provider for the inherited AbsLocationUtilSystem location logic.
 */
package com.sankuai.meituan.pai.location;

import android.location.LocationManager;

/**
 * Gps
 */
class LocationUtilImplGps extends AbsLocationUtilSystem {

    @Override
    protected String getProviderName() {
        return LocationManager.GPS_PROVIDER;
    }

}
