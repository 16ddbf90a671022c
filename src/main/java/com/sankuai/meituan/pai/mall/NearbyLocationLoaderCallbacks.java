package com.sankuai.meituan.pai.mall;

import com.meituan.android.common.locate.LocationLoaderFactory;

/** As LocationLoaderCallbacks, with the last fix the locator holds. */
class NearbyLocationLoaderCallbacks extends LocationLoaderCallbacks {

    NearbyLocationLoaderCallbacks(MallPoiMapActivity activity) {
        super(activity);
    }

    @Override
    LocationLoaderFactory.LoadStrategy strategy() {
        return LocationLoaderFactory.LoadStrategy.normal;
    }
}
