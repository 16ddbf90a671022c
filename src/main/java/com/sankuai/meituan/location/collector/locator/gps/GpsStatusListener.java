package com.sankuai.meituan.location.collector.locator.gps;

import android.location.Location;

/**
 * The GPS events that a detector (AbsGpsDetector) hands to its listeners.
 */
public interface GpsStatusListener {
    void onNewLocation(Location location);

    void onGpsLost();

    void onGpsSignalGot();
}
