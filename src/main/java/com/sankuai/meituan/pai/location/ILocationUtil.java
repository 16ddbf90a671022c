package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.location.Location;

/**
 * One way of locating the device (system GPS, system network, the location SDK, or several of them
 * in turn): a single fix with a time limit, or updates until they are removed.
 */
public interface ILocationUtil {

    void requestSingleLocation(Context context, ILocationListener listener);

    void requestSingleLocation(Context context, ILocationListener listener, int timeOut);

    void requestLocationUpdates(Context context, long minTime, float minDistance, ILocationUpdateListener updateListener);

    void removeAllUpdates(Context context);

    /** The outcome of a single fix. */
    interface ILocationListener {
        void onSuccess(Location location);

        void onException(Exception e);
    }

    /** Each new location while updates run. */
    interface ILocationUpdateListener {
        void onLocationChanged(Location location);
    }
}
