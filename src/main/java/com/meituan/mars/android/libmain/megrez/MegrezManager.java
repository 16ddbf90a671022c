/*
 * Runs inertial positioning sessions once MegrezInit reports ready. start announces the session,
 * requests native updates from a start location and starts a one-second timer on the locate main
 * thread. Native results arrive in requestListener and are cached in lastLocation; the timer reads
 * that cache and dispatches it as inertial-location events. stop announces the stop, removes the
 * native request, clears the cache and stops the timer. Session and location calls return false,
 * null or zero when the module is not ready.
 */
package com.meituan.mars.android.libmain.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.RequestListener;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.mars.android.libmain.utils.TimerJob;

public class MegrezManager {

    public static final String TAG = "MegrezManager ";
    /**
     * Written by the native callback and read by the timer and the getters. It is null before the
     * first result and after stop.
     */
    private static InertialLocation lastLocation = null;
    private static RequestListener requestListener = new RequestListener() {
        @Override
        public void onDataReceive(InertialLocation loc) {
            if (loc != null) {
                LogUtils.d(MegrezManager.TAG + "onDataReceive:" + loc.getLatitude() + "," + loc.getLongtitude());
                lastLocation = loc;
            }

        }

        @Override
        public void onInnerErrorHappend(int errorCode) {
            MegrezEventDispatcher.getInstance().onInnerError(errorCode);
        }
    };

    /**
     * Each tick dispatches the cached location, which may still be null before the first result.
     * For a null location the log manager writes nothing.
     */
    private static TimerJob timerJob = new TimerJob(LocateMainThread.getInstance().getLooper())
            .setTask(new Runnable() {
                @Override
                public void run() {
                    MegrezEventDispatcher.getInstance().onInertialLocation(getCurrentLocation());
                }
            }).setInterval(1000L);

    public static void onPassiveLocation(Location gpsLocation) {
        if (!isAvailable()) {
            return;
        }
        // While ready, gpsLocation must be non-null, because it is dereferenced for the debug log
        // before dispatch.
        LogUtils.d(TAG + "onPassiveGpsGot:" + gpsLocation.getLatitude() + "," + gpsLocation.getLongitude());
        MegrezEventDispatcher.getInstance().onGpsLocation(gpsLocation);
    }

    public static void addErrorListener(Object errorListener) {
        SensorAPI.Debug.addMegrezErrorListener(errorListener);
    }

    public synchronized static boolean isAvailable() {
        return MegrezInit.isReady();
    }

    public synchronized static boolean start(Location gpsLocation, double heading, int floor) {
        if (!isAvailable()) {
            return false;
        }
        LogUtils.d(TAG + "start");
        MegrezEventDispatcher.getInstance().onStart(gpsLocation, heading, floor);
        RequestConfig config = new RequestConfig(false, 500L, new RequestConfig.StartLocation(gpsLocation, heading, floor, 0.0));
        boolean state = SensorAPI.getInstance().requestUpdate(config, requestListener);
        LogUtils.d(TAG + "start" + state);
        // The timer starts even when requestUpdate returns false.
        timerJob.startImmediately();
        return state;
    }

    public synchronized static boolean stop(String reason) {
        if (!isAvailable()) {
            return false;
        }
        MegrezEventDispatcher.getInstance().onMegStop(reason);
        SensorAPI.getInstance().removeUpdate(requestListener);
        lastLocation = null;
        timerJob.stop();
        return true;
    }

    /**
     * Starts a session at a fixed location with heading 0 and floor 1, and schedules a stop 30
     * seconds later on the locate main thread. If the module is not ready, start returns false and
     * the delayed stop does nothing.
     */
    public static synchronized void startWithFakeLocation(){
        Location location = new Location("inert");
        location.setLatitude(50);
        location.setLongitude(50);
        location.setBearing(0);
        MegrezManager.start(location,0,1);
        LocateMainThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                MegrezManager.stop("GPS NOTL");
            }
        },30000L);
    }

    public static void removeErrorListener(Object errorListener) {
        SensorAPI.Debug.removeMegrezErrorListener(errorListener);
    }

    public synchronized static InertialLocation getCurrentLocation() {
        if (!isAvailable()) {
            return null;
        }
        LogUtils.d(TAG + "getCurrentLocation");
        return lastLocation;
    }

    /**
     * Reads lastLocation once into a local, so the null check and the read use the same object.
     * Returns 0 when the module is unavailable or no result is cached.
     */
    public static float getAltitude() {
        float altitude = 0;
        InertialLocation location = lastLocation;
        if (isAvailable() && location != null) {
            altitude = (float) location.getAltitude();
            LogUtils.d(TAG + "getAltitude:" + altitude);
        }
        return altitude;
    }
}
