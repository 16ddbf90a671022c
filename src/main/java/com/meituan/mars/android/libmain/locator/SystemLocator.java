/*
 * Feeds Android platform location fixes into the library. start registers a listener on the
 * network provider when the USE_GPS_KEY preference is true and network location is enabled, and on
 * the GPS provider otherwise; callbacks run on LocateMainThread's looper. Each fix is cached raw,
 * converted with gps2Mars and copied into an MtLocation. Extras carry the raw coordinates and
 * source, reverse-geocode data is added, and the result goes to dispatchLocation. stop unregisters
 * the same listener instance.
 */
package com.meituan.mars.android.libmain.locator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.offline.Geohash;
import com.meituan.mars.android.libmain.provider.CacheLocationInfoProvider;
import com.meituan.mars.android.libmain.provider.GpsInfo;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class SystemLocator extends AbstractLocator {
    private static final String TAG = "SystemLocator ";
    /**
     * Zero minimum time and distance ask the platform for every update without throttling.
     */
    private static final long MIN_TIME_MS = 0L;
    private static final float MIN_DISTANCE_M = 0.0F;
    public static final String USE_GPS_KEY = "is_use_gps";
    // System location provider
    private android.location.LocationManager locationManager2;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                if (location != null) {
                    // The raw platform fix is cached with an elapsedRealtime timestamp before any
                    // conversion.
                    CacheLocationInfoProvider.setLocation(location, SystemClock.elapsedRealtime());
                    double[] latlngs = LocationUtils.gps2Mars(new double[]{
                            location.getLatitude(), location.getLongitude()
                    });
                    // A null or empty conversion result drops the fix without dispatching
                    // anything.
                    if (latlngs != null && latlngs.length > 0) {
                        String provider = location.getProvider();
                        // Only network fixes keep their provider name; every other provider is
                        // labelled "mars".
                        MtLocation mtLocation = new MtLocation(LocationManager.NETWORK_PROVIDER.equals(provider) ? provider
                                : "mars", 0);
                        if (LocationManager.NETWORK_PROVIDER.equals(mtLocation.getProvider())) {
                            LogUtils.d(TAG + " network location got");
                        }
                        GpsInfo gpsInfo = new GpsInfo();

                        mtLocation.setLatitude(latlngs[0]);
                        mtLocation.setLongitude(latlngs[1]);
                        mtLocation.setAccuracy(location.getAccuracy());
                        // Time is the wall clock at receipt, while gpsInfo.time below keeps the
                        // fix's own timestamp.
                        mtLocation.setTime(System.currentTimeMillis());
                        mtLocation.setBearing(location.getBearing());
                        mtLocation.setSpeed(location.getSpeed());
                        boolean hasAlt = location.hasAltitude();
                        if (hasAlt) {
                            mtLocation.setAltitude(location.getAltitude());
                        }
                        // A new Bundle is not attached to mtLocation until setExtras below, which
                        // is why that call is needed.
                        Bundle extras = mtLocation.getExtras();
                        if (extras == null)
                            extras = new Bundle();
                        // gpsInfo keeps the raw platform values, before gps2Mars conversion,
                        // mostly as strings.
                        gpsInfo.speed = location.getSpeed();
                        gpsInfo.longitude = location.getLongitude() + "";
                        gpsInfo.latitude = location.getLatitude() + "";
                        gpsInfo.accuracy = location.getAccuracy() + "";
                        gpsInfo.time = location.getTime() + "";
                        if (hasAlt) {
                            gpsInfo.altitude = location.getAltitude() + "";
                        }
                        extras.putSerializable("gpsInfo", gpsInfo);
                        // Any label other than network, including "mars", is recorded as gps.
                        if (LocationManager.NETWORK_PROVIDER.equals(mtLocation.getProvider())) {
                            extras.putString("locationType", "network");
                            extras.putString("from", "network");
                        } else {
                            extras.putString("locationType", "gps");
                            extras.putString("from", "gps");
                        }
                        extras.putDouble("gpslat", location.getLatitude());
                        extras.putDouble("gpslng", location.getLongitude());
                        LogUtils.d(TAG + "gps coordinates: " + extras.getDouble("gpslat") + " " + extras
                                .getDouble("gpslng"));
                        // The geohash is computed only for this log line.
                        LogUtils.d(TAG + "geoHashStr7: " + Geohash.fromCoordinates(mtLocation.getLatitude(), mtLocation.getLongitude(), 7).toHashString()
                                + " lat:" + mtLocation.getLatitude() + "lng:" + mtLocation.getLongitude());

                        mtLocation.setExtras(extras);
                        // Reverse-geocode data is added before dispatch, so receivers get the
                        // enriched location.
                        LocationUtils.addRegeo2Location(mtLocation);
                        dispatchLocation(mtLocation);
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps exceptions from reaching the looper. A MtLocation(8) is
                // still dispatched, so the manager receives a result.
                LogUtils.log(getClass(), t);
                Alog.writeTimed(TAG, "onLocationChanged exception: " + t.getMessage());
                // 通知外部当前并没有location provider 给的
                dispatchLocation(new MtLocation(8));
            }
        }

        // Provider and status changes trigger nothing; the registration stays as it is.
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    public SystemLocator(Context context, MtLocationManager manager) {
        super(context, manager);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        super.start();
        try {
            // Created only on the first start. A failure is logged and the method continues.
            if (locationManager2 == null) {
                locationManager2 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }

        // The preference is read on every start, so a change takes effect at the next start.
        boolean isUseGps = ConfigCenter.getPreferences(context).getBoolean(USE_GPS_KEY, false);

        // Falls back to GPS when the preference is false or network is disabled. Whether GPS is
        // enabled is not checked, and registration errors are only logged.
        if (isUseGps && (locationManager2.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            try {
                // Passing LocateMainThread's looper puts the listener callbacks on the same thread
                // that dispatchLocation posts to.
                locationManager2.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS,
                        MIN_DISTANCE_M, locationListener, LocateMainThread.getInstance().getLooper());
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
        } else {
            try {
                locationManager2.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS,
                        MIN_DISTANCE_M, locationListener, LocateMainThread.getInstance().getLooper());
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        LogUtils.d(TAG + "in onStop");
        try {
            // Must pass the same listener instance registered in start. Failures are written to
            // Alog.
            locationManager2.removeUpdates(locationListener);
        } catch (Throwable t) {
            Alog.writeTimed(TAG, "removeUpdates exception: " + t.getMessage());
        }
    }
}
