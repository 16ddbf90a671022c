package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LocationInfo;

/**
 * How a location loader picks its result: which fix it takes, how long it waits, and the GPS
 * settings it asks for.
 */
public interface LocationStrategy {
    /**
     * @return true when the loader is to deliver this fix
     */
    boolean adopt(LocationInfo locationInfo);

    long getLocationTimeout();

    long getGpsTimeGap();

    float getGpsDistanceGap();
}
