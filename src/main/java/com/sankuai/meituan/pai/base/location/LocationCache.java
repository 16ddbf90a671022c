package com.sankuai.meituan.pai.base.location;

import com.meituan.android.common.locate.MasterLocator;

/**
 * The app's last location, as the common locator finds it.
 */
public class LocationCache {

    private final MasterLocator masterLocator;

    public LocationCache(MasterLocator masterLocator) {
        this.masterLocator = masterLocator;
    }
}
