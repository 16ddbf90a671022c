/*
 * Implements the provider hooks on the platform LocationManager, for a provider named by the
 * subclass. A single fix uses requestSingleUpdate with mLocationListener, and continuous updates
 * use requestLocationUpdates with mLocationUpdateListener. Both listeners pass each fix through
 * LocConverter.wgs2gcj and write the result back into the Location before forwarding it.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 使用系统LocationManager定位
 */
abstract class AbsLocationUtilSystem extends AbsLocationUtil {
    /**
     * Set only by requestLocation; the single-fix listener uses it to unregister itself.
     */
    private LocationManager mLocationManager;
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The Location is changed in place; if the converter returns null or fewer than two
            // values, the original coordinates are kept.
            double[] latlng = LocConverter.wgs2gcj(new double[]{location.getLatitude(), location.getLongitude()});
            if (latlng != null && latlng.length >= 2) {
                location.setLatitude(latlng[0]);
                location.setLongitude(latlng[1]);
            }
            // Forwards to the wrapper supplied by the base class, which clears the timeout and
            // posts to the handler.
            callListenerSuccess(mListener, location);
            // Unregisters after the first fix so the single-fix listener reports only once.
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }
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
    };
    private LocationListener mLocationUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double[] latlng = LocConverter.wgs2gcj(new double[]{location.getLatitude(), location.getLongitude()});
            if (latlng != null && latlng.length >= 2) {
                location.setLatitude(latlng[0]);
                location.setLongitude(latlng[1]);
            }
            callListenerUpdate(mUpdateListener, location);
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
    };
    /**
     * These are separate from the base class's private fields of the same name and hold the
     * wrapper listeners passed in by AbsLocationUtil, not the caller's own listeners.
     */
    private ILocationListener mListener;
    private ILocationUpdateListener mUpdateListener;

    /**
     * 获取定位服务提供者
     */
    protected abstract String getProviderName();

    @Override
    protected void requestLocation(Context mContext, ILocationListener mListener) {
        try {
            this.mListener = mListener;
            // Failures here, such as a SecurityException without location permission, are reported
            // to the wrapper, which clears the timer and delivers the exception.
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (mLocationListener != null) {
                String provider = getProviderName();
                mLocationManager.requestSingleUpdate(provider, mLocationListener, null);
            }
        } catch (Exception e) {
            callListenerException(mListener, e);
        }
    }

    @Override
    protected void startLocationUpdate(Context mContext, long minTime, float minDistance, ILocationUpdateListener mListener) {
        try {
            this.mUpdateListener = mListener;
            // Any failure is swallowed, so the update listener simply never fires.
            LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (mLocationListener != null) {
                mLocationManager.requestLocationUpdates(getProviderName(), minTime, minDistance, mLocationUpdateListener);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void cancelLocation(Context mContext) {
        try {
            if (mLocationListener != null) {
                LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                mLocationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void stopLocationUpdate(Context mContext) {
        try {
            if (mLocationListener != null) {
                LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                mLocationManager.removeUpdates(mLocationUpdateListener);
            }
        } catch (Exception e) {

        }
    }


}
