/*
 * Wraps the platform network location provider as a singleton Locator. start checks a preference
 * flag, fine-location permission and provider state, then registers this listener for network
 * updates every 30 s on its own looper thread or a shared fake main thread. onLocationChanged
 * passes each network fix through coordinate handling and geo processing, caches it in
 * lastLocation and hands the raw fix to the track controller on a background executor.
 * getCachedLocation serves that cache only while it is fresh and NLP is still enabled; stop clears
 * the cache, quits the looper and unregisters.
 */
package com.meituan.android.common.locate.locator;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.Locator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.controller.LocationTrackController;
import com.meituan.android.common.locate.geo.GeoProcessor;
import com.meituan.android.common.locate.model.LocationTrack;
import com.meituan.android.common.locate.platform.logs.LocateLogUtil;
import com.meituan.android.common.locate.platform.sniffer.SnifferCountReporter;
import com.meituan.android.common.locate.platform.sniffer.SnifferLogger;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.reporter.AltitudeConfig;
import com.meituan.android.common.locate.reporter.ConfigPreferences;
import com.meituan.android.common.locate.reporter.NlpThreadConfig;
import com.meituan.android.common.locate.util.CoordinateUtils;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.PermissionUtils;
import com.meituan.android.common.locate.util.TaskExecutor;
import com.meituan.android.privacy.interfaces.LocationManagerProxy;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.meituan.mapfoundation.threadcenter.ThreadCreator;

public class NLPLocator implements android.location.LocationListener, Locator {

    private final LocationManagerProxy locationManager;
    //上一次System定位
    private MtLocation lastLocation;
    /**
     * Lazily created singleton; volatile so the double-checked read in getInstance sees a fully
     * built instance.
     */
    private static volatile NLPLocator instance;
    private final LocationTrackController controller;

    /**
     * Assigned on looperThread itself once Looper.prepare has run, so it can still be null right
     * after the thread starts; stop nulls it after quitting the looper.
     */
    private Handler looperHandler;
    private Thread looperThread;
    //只取第一个点
    private boolean onlyFirstPoint = true;

    /**
     * Starts the looper thread eagerly; start calls startLooperThread again, but that only
     * replaces a missing or dead thread.
     */
    private NLPLocator() {
        locationManager = Privacy.createLocationManager(ContextProvider.getContext(), "pt-c140c5921e4d3392");
        controller = LocationTrackController.getInstance();
        startLooperThread();
    }

    private void startLooperThread() {
        // if the thread not exist or not alive, create a new thread
        if (looperThread == null || !looperThread.isAlive()) {
            // The thread body blocks in Looper.loop until stop quits the looper, after which the
            // thread ends and isAlive turns false.
            looperThread = ThreadCreator.newThread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    looperHandler = new Handler();
                    // Below line will block current thread
                    Looper.loop();
                }
            }, "on_nlp_location_changed");
            looperThread.start();
        }
    }

    /**
     * Runs on TaskExecutor and turns the raw platform fix into a track point for the controller.
     */
    private void reportLocation(final Location location) {

        if (controller == null) {
            return;
        }
        MtLocation mtLocation = new MtLocation(location);
        LocationTrack.Point mtPoint = new LocationTrack.Point(mtLocation.getTime(),
                mtLocation.getLatitude(), mtLocation.getLongitude(), mtLocation.getAccuracy());
        if (AltitudeConfig.getInstance().altitudeEnabled)
            mtPoint.setAltitude(Math.round((mtLocation.getAltitude() * 10)) / 10f);
        controller.addPoint(mtPoint);
    }


    /**
     * Falls back to FakeMainThread's looper when the dedicated thread or its handler is missing or
     * dead, or when NlpThreadConfig turns the looper thread off.
     */
    private boolean shouldUseFakeMainThread() {
        boolean shouldUseFakeMainThread = true;

        if (looperThread == null || looperHandler == null || !looperThread.isAlive() || !NlpThreadConfig.getInstance().useLooperThread) {
            shouldUseFakeMainThread = true;
        } else {
            shouldUseFakeMainThread = false;
        }
        LocateLogUtil.log("NLPLocator useFakeMainThread: " + shouldUseFakeMainThread);
        return shouldUseFakeMainThread;
    }


    public static NLPLocator getInstance() {

        if (instance == null) {
            synchronized (SystemLocator.class) {
                if (instance == null) {
                    instance = new NLPLocator();
                }
            }
        }
        return instance;
    }


    @Override
    public void forceRequest() {


    }

    /**
     * Returns the last network fix only if its coordinates are valid, it was stamped less than 120
     * s ago and isNlpEnabled still holds. Failing any check drops the cache, so a fix stamped 130
     * s ago yields null, and later calls also return null until a new fix arrives.
     */
    public MtLocation getCachedLocation() {
        if (lastLocation == null) {
            return null;
        }
        boolean isValidLocation = LocationUtils.isValidLatLon(lastLocation);
        boolean isInTime = System.currentTimeMillis() - lastLocation.getTime() < 120 * 1000;
        boolean isNlpEnabled = isNlpEnabled();
        if (!isValidLocation || !isInTime || !isNlpEnabled) {
            LocateLogUtil.log("NLPLocator getCachedLocation isValidLocation: " + isValidLocation + " isInTime: " + isInTime + " isNlpEnabled: " + isNlpEnabled);
            lastLocation = null;
            return null;
        }

        LocateLogUtil.log("NLPLocator NLPLocator getCachedLocation: " + (lastLocation == null ? "" : lastLocation.toString()));
        return lastLocation;
    }

    @Override
    public boolean isIstantStrategy() {
        return false;
    }

    /**
     * All three must hold: the enable_nlp_default_strategy preference (false when missing or when
     * prefs are null), fine-location permission and an enabled network provider. As a side effect
     * it refreshes onlyFirstPoint, which defaults to true, so both start and getCachedLocation
     * update that strategy.
     */
    public boolean isNlpEnabled() {

        SharedPreferences sharedPreferences = ConfigPreferences.getSharedPreferences();
        boolean isNlpHornOpen = false;
        boolean hasFinePermission = false;
        boolean isProviderEnabled = false;
        if (sharedPreferences != null) {
            isNlpHornOpen = sharedPreferences.getBoolean("enable_nlp_default_strategy", false);
        }
        hasFinePermission = PermissionUtils.hasFineLocationPermission(ContextProvider.getContext());
        if (locationManager != null) {
            isProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        //默认开启只返回一个点策略
        onlyFirstPoint = sharedPreferences == null || sharedPreferences.getBoolean("enable_nlp_only_first_point_strategy", true);
        LocateLogUtil.log("NLPLocator isHornOpen: " + isNlpHornOpen + " hasFinePermission： " + hasFinePermission + " isProviderEnabled: " + isProviderEnabled + " isHornOnlyFirstPointOpen: " + onlyFirstPoint, 3);
        if (!isNlpHornOpen || !hasFinePermission || !isProviderEnabled) {
            return false;
        }
        return true;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // In only-first-point mode each fix schedules a stop on FakeMainThread so updates end
        // after the first delivery. The runnable saves lastLocation when it runs and restores it
        // after stop clears it, so the cached fix survives.
        if (onlyFirstPoint)
            FakeMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    MtLocation cached = lastLocation;
                    stop();
                    lastLocation = cached;
                }
            });
        MtLocation mtLocation = new MtLocation(location);
        LogUtils.log("NLPLocator onLocationChanged " + location.toString());
        SnifferCountReporter.report(new SnifferLogger.Event("sniffer_module_perm_count", "type_location_get_nlp_default"));


        // Fixes from other providers are dropped here, after the stop above has already been
        // posted.
        if (!LocationManager.NETWORK_PROVIDER.equals(mtLocation.getProvider())) {
            LogUtils.log("NLPLocator gps location got");
            return;
        }
        CoordinateUtils.applyLatLng(mtLocation, mtLocation.getLatitude(), mtLocation.getLongitude());
        mtLocation.setProvider(mtLocation.getProvider());
        mtLocation.setStatusCode(0);
        // The receipt time replaces the fix's own time, so getCachedLocation's 120 s window counts
        // from when this callback ran.
        mtLocation.setTime(System.currentTimeMillis());

        Bundle extras = mtLocation.getExtras() == null ? new Bundle() : mtLocation.getExtras();
        extras.putString("locationType",
                LocationManager.NETWORK_PROVIDER);
        extras.putString("from",
                LocationManager.NETWORK_PROVIDER);
        // Stores the provider's raw coordinates, read from the original Location rather than from
        // mtLocation after applyLatLng.
        extras.putDouble("gpslat", location.getLatitude());
        extras.putDouble("gpslng", location.getLongitude());
        LogUtils.log("NLPLocator System nlp coordinates: " + extras.getDouble("gpslat") + " " + extras.getDouble("gpslng"));

        extras.putLong("time_got_location", System.currentTimeMillis());
        GeoProcessor.getInstance().process(mtLocation, extras);
        lastLocation = mtLocation;
        // Track reporting gets the raw Location and runs on TaskExecutor, off the listener's
        // looper.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reportLocation(location);

            }
        });

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void setGpsMinDistance(float minDistance) {

    }

    @Override
    public void setGpsMinTime(long minTime) {

    }

    @Override
    public void setListener(Locator.LocationListener listener) {

    }

    @Override
    public void start() {
        boolean nlpEnable = isNlpEnabled();
        LocateLogUtil.log("NLPLocator start ENABLE_NLP_DEFAULT_STRATEGY isNlpEnabled: " + nlpEnable);

        if (!nlpEnable) {
            return;
        }
        //1.启动looper线程
        startLooperThread();
        //2.开启nlp定位，30s刷新一次，距离0
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // 30 s minimum interval and 0 m minimum distance, so updates are limited only by time.
            long MIN_TIME_NLP = (long) (30 * 1000);
            float MIN_DISTANCE_NLP = (float) 0.0;
            LocateLogUtil.log("NLPLocator NETWORK_PROVIDER enabled MIN_TIME_NLP:" + MIN_TIME_NLP + " MIN_DISTANCE_NLP:" + MIN_DISTANCE_NLP, 3);
            try {
                // A registration failure is logged to Sniffer and the local log rather than
                // thrown, leaving the locator without updates.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_NLP,
                        MIN_DISTANCE_NLP,
                        this,
                        shouldUseFakeMainThread() ? FakeMainThread.getInstance().getLooper() : looperHandler.getLooper());
            } catch (Exception e) {
                SnifferLogger.log(new SnifferLogger.Event("sniffer_mt_nlp", "sniffer_mt_nlp", "onStart", "onStart:" + e.toString()));
                LocateLogUtil.log("NLPLocator onStart is exception = " + e.getMessage(), 3);
            }
        }

    }

    @Override
    public void stop() {
        // Nulling looperThread makes the next start build a fresh thread, since a quit looper
        // cannot loop again; any exception, for example from removeUpdates, is only logged.
        try {
            //1.清空缓存
            lastLocation = null;
            //2.结束自己的looper线程
            if (looperHandler != null) {
                looperHandler.getLooper().quit();
                looperHandler = null;
            }
            looperThread = null;
            LocateLogUtil.log("NLPLocator 清空 handlerThread  Looper");
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            LocateLogUtil.log("NLPLocator stop exception = " + e.getMessage(), 3);
        }

    }
}
