package com.meituan.android.common.locate;

import android.location.Location;

/**
 * One source of fixes that the master locator starts and stops.
 */
public interface Locator {
    void forceRequest();

    void setGpsMinDistance(float minDistance);

    void setGpsMinTime(long minTime);

    void setListener(LocationListener listener);

    void start();

    void stop();

    interface LocationListener {
        void onLocationGot(Location location);
    }
}
