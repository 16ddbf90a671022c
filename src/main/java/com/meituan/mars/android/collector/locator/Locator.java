/*
 * Contract for a location source: callers check availability, prepare or release it, tune its
 * interval and distance filter, and receive fixes through LocationListener.
 */
package com.meituan.mars.android.collector.locator;

import android.location.Location;

public interface Locator {

    boolean isAvailable();

    void addLocationListener(LocationListener l);

    boolean isStarted();

    void prepare();

    void release();

    void setDistanceFilter(float minDistance);

    void setInterval(long interval);

    public static interface LocationListener {

        public void onLocation(Location loc);
    }
}
