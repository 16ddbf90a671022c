package com.sankuai.meituan.pai.event;

import android.location.Location;

/**
 * A page that waits for the device's place (EventRegistry.register): told the last fix, or null
 * while there is none.
 */
public interface PoiUpdateListener {

    void onLocationChanged(Location location);
}
