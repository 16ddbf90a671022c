package com.meituan.mars.android.libmain.geofence;

/**
 * Told on the main thread when the device's position against the fences changes.
 */
public interface GeofenceListener {
    void onGeofenceChanaged(Integer status);
}
