package com.meituan.android.common.locate.megrez.library.gps;

import android.location.Location;

/**
 * GPS events that PassiveGpsLocProvider hands on.
 */
public interface GpsStatusListener {
    void onNewLocationGot(Location location);

    void onGpsGot();

    void onGpsLost();
}
