/*
 * Turns the device's GPS updates into fixes for the listener held by AbstractLocator. The base
 * class's start calls onStart, which registers this object with LocationManager using gpsMinTime,
 * gpsMinDistance and the FakeMainThread looper, so callbacks run on that thread; stop calls
 * onStop, which unregisters it. Each fix, live or from forceRequest's last known location, goes
 * through onLocationChanged, is wrapped in an MtLocation tagged "from"="gps" in its extras, and is
 * handed to notifyLocatorMsg.
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * The device's GPS fixes, as Android's LocationManager gives them, with the master locator's
 * minimum time and distance.
 */
public class GpsLocator extends AbstractLocator implements LocationListener {
    private final LocationManager locationManager;

    public GpsLocator(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void forceRequest() {
        try {
            // Sends the last known GPS fix through the same path as a live update, so it may be
            // old; nothing is sent when there is none.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            LogUtils.log(getClass(), e);
        }
    }

    @Override
    protected int onStart() {
        // The code is only logged by start: 1 means no manager or no GPS provider, 0 registered, 2
        // no permission.
        if (locationManager == null || locationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
            return 1;
        }
        try {
            // gpsMinTime and gpsMinDistance are read only here, so the setters take effect at the
            // next start, not while running.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance, this,
                    FakeMainThread.getInstance().getLooper());
            return 0;
        } catch (SecurityException e) {
            // No location permission: the locator stays silent and the loader times out.
            LogUtils.log(getClass(), e);
            return 2;
        }
    }

    @Override
    protected void onStop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        MtLocation mtLocation = new MtLocation(location);
        // Keeps any extras the MtLocation already has and adds or overwrites "from"; a new Bundle
        // is set when there are none.
        Bundle extras = mtLocation.getExtras() == null ? new Bundle() : mtLocation.getExtras();
        extras.putString("from", LocationManager.GPS_PROVIDER);
        mtLocation.setExtras(extras);
        notifyLocatorMsg(mtLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
