/*
 * Selects the system network provider as the source for the inherited AbsLocationUtilSystem
 * location logic.
 */
package com.sankuai.meituan.pai.location;

import android.location.LocationManager;

/**
 * Network
 */
class LocationUtilImplNetwork extends AbsLocationUtilSystem {

    @Override
    protected String getProviderName() {
        return LocationManager.NETWORK_PROVIDER;
    }
}
