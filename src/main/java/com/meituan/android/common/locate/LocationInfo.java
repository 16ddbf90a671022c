package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A fix as the master locator keeps it: whether it is a cached one, when the locating began and
 * when the fix came.
 */
public class LocationInfo {
    public final Location location;
    public final boolean isCachedLocation;
    public final long locateStartTime;
    public final long locationGotTime;

    public LocationInfo(Location location, boolean isCachedLocation, long locateStartTime, long locationGotTime) {
        this.location = location;
        this.isCachedLocation = isCachedLocation;
        this.locateStartTime = locateStartTime;
        this.locationGotTime = locationGotTime;
    }

    public interface LocationInfoListener {
        /**
         * @return false when the listener is done and is not to be kept
         */
        boolean onLocationGot(LocationInfo locationInfo);
    }
}
