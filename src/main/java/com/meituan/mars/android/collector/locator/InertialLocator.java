/*
 * Switches to inertial dead-reckoning positions when GPS drops out, and back when GPS returns.
 * start() registers a passive location listener and a GPS status listener. The passive listener
 * records each GPS fix: its arrival time, its accuracy and, if valid, a start point. On every
 * satellite update the status listener decides whether GPS is usable now and compares that with
 * the previous decision. A usable-to-unusable change calls startInertial, which hands the recent
 * start fix to the IInertialNav and arms a timeout; GPS returning, the timeout or stop() end the
 * session through stopInertial and resetState, while positions from the navigator come back
 * through inertInfoListener and go to notifyLocation.
 */
package com.meituan.mars.android.collector.locator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.collector.locator.megrez.MegrezInertialNav;
import com.meituan.mars.android.libmain.megrez.MegrezManager;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;

public class InertialLocator extends AbstractLocator {
    private static final String LOG_TAG = "InertialLocator ";

    private LocationManager locationManager;

    /**
     * The "what" code of the only message timeoutHandler acts on; startInertial sends it, and
     * stopInertial and stop remove it.
     */
    private static final int MSG_TIMEOUT = 1;//惯导断电，超时msg

    /**
     * Fallback length of one inertial session: 5 × 60 × 1000 = 300000 ms, used when no stored
     * duration above 1 exists.
     */
    private static final long DEFAULT_DURATION = 5 * 60 * 1000;// 5min

    /**
     * Maximum age in wall-clock ms (30 s) that startLocation's fix time may have for startInertial
     * to accept it.
     */
    private static final long START_LOC_TIMEOUT = 30000;//gps启动点距离现在的最长时间

    /**
     * Delay of the timeout message; loadDuration sets it again on each start().
     */
    private long inertialDuration = DEFAULT_DURATION;//inert up duration

    private boolean inertialStarted = false;

    /**
     * Most recent GPS fix that passed isValidLocation. resetState clears it, so after a reset
     * startInertial refuses until a new valid fix arrives.
     */
    private Location startLocation;//gps启动点

    /**
     * Latest GPS fix, valid or not; its accuracy feeds the usability check in the satellite status
     * handler.
     */
    private Location lastGpsLocation;

    /**
     * GPS usability decision from the previous satellite update; only a change in this value
     * starts or stops inertial navigation.
     */
    private boolean lastTimeUseGps = false;//上次是否在用gps

    //上次从gps收到定位时的系统时间
    private long lastGpsTime = 0;

    /**
     * Arrival times of recent GPS fixes, used to judge whether fixes still come at their usual
     * rate.
     */
    private TimeIntervalEstimater gpsIntervalEstimater = new TimeIntervalEstimater();
    /**
     * Accuracy radii of recent GPS fixes, compared against the latest fix's accuracy.
     */
    private GpsLocCache gpsAccuracyCache = new GpsLocCache();

    /**
     * True from a successful startInertial until stopInertial or stop.
     */
    private boolean inertialRunning = false;//定位是否在进行中

    private IInertialNav inertialNav;

    /**
     * Result of MegrezManager.isAvailable(), taken once at construction and never refreshed.
     */
    private boolean megrezReady;

    /**
     * The navigator and its listener are created only when the Megrez module is available;
     * otherwise isAvailable stays false and start/stop only log.
     */
    public InertialLocator(Context context) {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        /**
         * MEGREZ  在此初始化
         */
        megrezReady = MegrezManager.isAvailable();
        LogUtils.d(LOG_TAG + "isUseMegrezModule:" + megrezReady);

        if (!megrezReady) {
            LogUtils.d(LOG_TAG + "megrez module not ready");
        } else {
            inertialNav = new MegrezInertialNav(context, this);
            inertialNav.setInertInfoListener(inertInfoListener);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this locator; its
     * message ends the inertial session after inertialDuration ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    stopInertial("TimeOut");
                    LogUtils.d("InertialLocator end collect because timeout");
                    break;

                default:
                    break;
            }

        }

    };


    /**
     * The passive provider delivers fixes that other requesters cause, at most once per 1000 ms
     * and with no distance limit. Each registration has its own try, so if one fails the other is
     * still added.
     */
    @SuppressLint("MissingPermission")
    private void registerListeners() {
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, passiveLocationListener);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        try {
            locationManager.addGpsStatusListener(gpsStatusListener);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
    }

    /**
     * Returns early and keeps the previous duration if preferences are unavailable. A stored 0 or
     * 1, or a read failure that leaves duration at 0, selects the 5-minute default; a stored
     * 120000 is used as 120000 ms.
     */
    private void loadDuration() {
        long duration = 0;
        //read duration from shared preference.
        try {
            SharedPreferences p = ConfigCenter.getPreferences(LocationCollector.getContext());
            if (p == null) {
                return;
            }
            duration = p.getLong("coll_inert_duration", 0);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }

        if (duration <= 1)
            inertialDuration = DEFAULT_DURATION;//default 5min
        else
            inertialDuration = duration;
    }


    /**
     * Returns 4 on every path. Clearing lastTimeUseGps and inertialRunning means the first
     * satellite update after start cannot trigger either transition.
     */
    @Override
    protected int start() {
        if (!isAvailable()) {
            LogUtils.d(LOG_TAG + "megrez not ready,not onStart");
            return 4;
        }
        // The navigator exists but reports itself unusable, so no listeners are registered.
        if (inertialNav != null && !inertialNav.isAvailable()) {
            LogUtils.d(LOG_TAG + "lack of core sensor,so not start the inertialLocator");
            return 4;
        }
        loadDuration();
        inertialStarted = false;
        lastTimeUseGps = false;
        inertialRunning = false;//定位是否在进行中
        LogUtils.d(LOG_TAG + " onStart");
        registerListeners();
        return 4;
    }

    /**
     * The three counters persist between callbacks and are overwritten at the end of each
     * satellite scan.
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

        private int goodSnrCount = 0;
        private int fixCount = 0;
        private int satelliteCount = 0;

        @SuppressLint("MissingPermission")
        private void updateSatelliteStats() {
            try {
                // Get GPS status
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                if (gpsStatus == null) {
                    return;
                }
                Iterator<GpsSatellite> satellites = gpsStatus.getSatellites().iterator();
                if (satellites == null) {
                    return;
                }

                int goodSnr = 0;
                int fixIndex = 0;
                int satelliteIndex = 0;

                // An exception while iterating is swallowed, and the counts gathered so far are
                // still stored below.
                try {
                    while (satellites.hasNext()) {
                        GpsSatellite satellite = satellites.next();

                        // Returns before the counters are assigned, so the previous scan's counts
                        // stay in effect.
                        if (satellite == null) {
                            return;
                        }
                        if (satellite.usedInFix()) {
                            fixIndex = fixIndex + 1;
                        }
                        satelliteIndex = satelliteIndex + 1;
                        // SNR above 25 counts as good signal; both this count and the used-in-fix
                        // count must reach 4.
                        if (satellite.getSnr() > 25) {
                            goodSnr = goodSnr + 1;
                        }
                    }
                } catch (Throwable e) {
                }

                satelliteCount = satelliteIndex;
                goodSnrCount = goodSnr;
                fixCount = fixIndex;

            } catch (Throwable t) {
                LogUtils.d(LOG_TAG + "LocationManager getGpsStatus EXCEPTION");
            }
        }

        @Override
        public void onGpsStatusChanged(int event) {
            try {

                switch (event) {

                    case GpsStatus.GPS_EVENT_STARTED:
                        LogUtils.d(LOG_TAG + " gps event started");
                        break;


                    // Only a disabled GPS provider clears the history here. A stop with the
                    // provider still enabled keeps it, so the next status update can still
                    // compare.
                    case GpsStatus.GPS_EVENT_STOPPED:

                        LogUtils.d(LOG_TAG + " gps event stopped");

                        //check gps open
                        boolean isGpsEnabled = false;
                        try {
                            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        } catch (Exception e) {
                            LogUtils.log(getClass(), e);
                        }

                        if (!isGpsEnabled) {
                            resetState();

                            lastTimeUseGps = false;
                            satelliteCount = 0;
                            fixCount = 0;
                            goodSnrCount = 0;
                            LogUtils.d(LOG_TAG + " gps switch closed");
                        }

                        break;

                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        // first fix,not used
                        break;

                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                        updateSatelliteStats();

                        LogUtils.d(LOG_TAG + " got satellite status,Gps Satellite Fix Count:" + fixCount);

                        //是否卫星足够
                        boolean isGpsFixNumOK = this.fixCount >= 4;
                        boolean isGpsGoodSnrCountOK = this.goodSnrCount >= 4;

                        // Accuracy fails only when the last fix is coarser than 35 m and no cached
                        // radius is larger; the last fix is itself in the cache. With cache [10,
                        // 12, 40] and last fix 40 it fails; with a cached 50 it passes.
                        boolean isLastGpsAccuracyOK = true;
                        if (lastGpsLocation != null && lastGpsLocation.hasAccuracy()
                                && lastGpsLocation.getAccuracy() > 35
                                && gpsAccuracyCache.isBetterThanRecent(lastGpsLocation.getAccuracy())) {
                            isLastGpsAccuracyOK = false;
                        }

                        //gps interval is ok?
                        boolean isGpsIntervalOK;
                        // No GPS fix since start or reset counts as on time.
                        if (lastGpsTime == 0) {
                            isGpsIntervalOK = true;
                        } else {
                            // A fix is late once the time since the last fix reaches twice the
                            // expected interval. That interval is 1000 ms until three fixes are
                            // known, and their average after that; for example, fixes 1200 ms
                            // apart allow up to 2400 ms of silence.
                            long limitInterval = 1000;
                            if (gpsIntervalEstimater.hasEnoughSamples()) {
                                limitInterval = gpsIntervalEstimater.averageInterval();
                            }
                            LogUtils.d(LOG_TAG + "gps limit interval time:" + limitInterval);

                            if (SystemClock.elapsedRealtime() - lastGpsTime < limitInterval * 2) {
                                isGpsIntervalOK = true;
                            } else {
                                isGpsIntervalOK = false;
                            }
                        }

                        // GPS counts as in use only when all four checks pass.
                        boolean isNowUseGPS = (isGpsFixNumOK && isGpsGoodSnrCountOK && isGpsIntervalOK && isLastGpsAccuracyOK);

                        // 记录  is OK?
                        if (LogUtils.isLogEnabled()) {

                            LogUtils.d(LOG_TAG + "gps time gap:" + (SystemClock.elapsedRealtime() - lastGpsTime));
                            LogUtils.d(LOG_TAG + "isGpsFixNumOK:" + isGpsFixNumOK);
                            LogUtils.d(LOG_TAG + "isGpsGoodSnrCountOK:" + isGpsGoodSnrCountOK);
                            LogUtils.d(LOG_TAG + "isGpsIntervalOK:" + isGpsIntervalOK);
                            LogUtils.d(LOG_TAG + "isLastGpsAccuracyOK:" + isLastGpsAccuracyOK);
                            LogUtils.d(LOG_TAG + "isNowUseGPS:" + isNowUseGPS);
                            LogUtils.d(LOG_TAG + "isLastTimeUseGPS:" + lastTimeUseGps);
                        }

                        // Only transitions act. GPS coming back while inertial runs stops it, and
                        // GPS going from usable to unusable while idle starts it; steady states do
                        // nothing.
                        if (inertialRunning && !lastTimeUseGps && isNowUseGPS) {

                            LogUtils.d(LOG_TAG + " stop the InertialManager because got gps again");
                            stopInertial("GpsNotLost");

                        } else if (!inertialRunning && lastTimeUseGps && !isNowUseGPS) {
                            LogUtils.d(LOG_TAG + " startInertial invoke because no gps");
                            startInertial();
                        }


                        // Stored after acting, so the next update compares against this decision.
                        lastTimeUseGps = isNowUseGPS;

                        break;

                    default:
                        break;
                }
            } catch (Throwable t) {
                LogUtils.log(getClass(), t);
            }
        }
    };

    /**
     * Does nothing when unavailable. Otherwise it clears fix history and cancels a pending timeout
     * before unregistering both listeners, so a queued timeout cannot fire after stop; it then
     * stops the navigator with the default reason.
     */
    @Override
    @SuppressLint("MissingPermission")
    protected void stop() {

        if (!isAvailable()) {
            LogUtils.d(LOG_TAG + "megrez not ready,not onStop");
            return;
        }

        resetState();
        inertialRunning = false;
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        try {
            locationManager.removeUpdates(passiveLocationListener);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        try {
            locationManager.removeGpsStatusListener(gpsStatusListener);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }

        try {
            if (inertialNav != null)
                inertialNav.stop("DefaultCondition");
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }

        LogUtils.d(LOG_TAG + " onStop");

    }


    /**
     * 定位是否是有效的 gps点
     */
    public boolean isValidLocation(Location location) {
        // Zero latitude or zero longitude counts as missing, and a bearing is required, so a GPS
        // fix without a bearing never becomes startLocation.
        return location != null && (location.getLatitude() != 0) && (location.getLongitude() != 0) && location.hasBearing();
    }

    /**
     * inertialNav is non-null only when megrezReady was true at construction, so this mirrors the
     * constructor's choice.
     */
    @Override
    public boolean isAvailable() {
        return megrezReady && inertialNav != null;
    }

    private android.location.LocationListener passiveLocationListener = new android.location.LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            // Fixes from any provider other than GPS are ignored entirely.
            if (loc != null && LocationManager.GPS_PROVIDER.equals(loc.getProvider())) {
                lastGpsLocation = loc;
                // elapsedRealtime is monotonic, so the interval checks do not move with wall-clock
                // changes; startInertial instead ages the fix by its own wall-clock time.
                lastGpsTime = SystemClock.elapsedRealtime();

                //记录 gps start
                if (isValidLocation(loc)) {
                    LogUtils.d(LOG_TAG + "record valid start location");
                    startLocation = loc;
                } else {
                    LogUtils.d(LOG_TAG + "not a valid location,not record");
                }


                LogUtils.d(LOG_TAG + "MegrezManagerBridge.onPassiveGpsGot");

                /**
                 * MEGREZ :被动获取GPS
                 */
                MegrezManager.onPassiveLocation(loc);
                // These samples feed the interval estimate and the accuracy comparison at the next
                // satellite status update.
                gpsIntervalEstimater.addTimestamp(SystemClock.elapsedRealtime());

                gpsAccuracyCache.addAccuracy(loc);

                if (LogUtils.isLogEnabled()) {

                    LogUtils.d(LOG_TAG + "onLocationChanged got passiveGPS");

                    StringBuilder sb = new StringBuilder();
                    sb.append("lat:" + loc.getLatitude())
                            .append("lng:" + loc.getLongitude())
                            .append("bearing:" + (loc.hasBearing() ? loc.getBearing() : 0f))
                            .append("accuracy:" + (loc.hasAccuracy() ? loc.getAccuracy() : 0f));
                    LogUtils.d(LOG_TAG + "onLocationChanged " + sb.toString());
                }
            }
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

    };


    /**
     * Refuses without a valid, fresh start fix: a fix timed 31000 ms before now is rejected, one
     * timed 29000 ms before now is accepted. If the navigator returns false or throws, this is
     * handled as a stop with the default reason, which also clears the fix history.
     */
    public void startInertial() {

        //put startLoc to Megrez module

        if (!isValidLocation(startLocation)) {
            LogUtils.d(LOG_TAG + "no valid start loc,no startInertial.");
            return;
        }

        if (System.currentTimeMillis() - startLocation.getTime() > START_LOC_TIMEOUT) {
            LogUtils.d(LOG_TAG + "gps startloc timeout,no startInertial.");
            return;
        }

        boolean startResult = false;

        try {
            if (inertialNav != null) {
                startResult = inertialNav.start(startLocation);
            }
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }


        if (!startResult) {
            LogUtils.d(LOG_TAG + "stop inertial because not start ok");

            //not start ok,ener stop condition,stop inertial.
            stopInertial("DefaultCondition");

            return;
        }

        //start ok.
        inertialRunning = true;

        // The timeout ends the session after inertialDuration ms unless GPS returns or stop()
        // comes first.
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, inertialDuration);
        LogUtils.d(LOG_TAG + "startInertial OKstartLocation:" + (startLocation.getLatitude() + "," + startLocation.getLongitude()) + "hasBearing:" + startLocation.hasBearing());

    }


    /**
     * Navigator positions with no extras Bundle are dropped; the rest get "step" 5 and "type" 4
     * written into their extras before being passed to notifyLocation.
     */
    private IInertialNav.InertInfoListener inertInfoListener = new IInertialNav.InertInfoListener() {
        @Override
        public void onInertLocation(Location location) {
            //转发出去
            if (location.getExtras() != null) {
                location.getExtras().putInt("step", 5);
                //add inert loc Type
                location.getExtras().putInt("type", 4);
                LogUtils.d(LOG_TAG + "inert msg got");
                notifyLocation(location);
            }

        }
    };

    /**
     * Marks the session idle and cancels the timeout before clearing history, so a later start
     * needs fresh GPS fixes; stopType is passed on to the navigator unchanged.
     */
    public void stopInertial(String stopType) {

        inertialRunning = false;
        timeoutHandler.removeMessages(MSG_TIMEOUT);

        try {

            //reset盘点数据
            resetState();


            if (inertialNav != null)
                inertialNav.stop(stopType);

        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }

    }

    /**
     * Setting lastGpsTime to 0 makes the next interval check pass by default. The empty estimator
     * falls back to the 1000 ms limit until three fixes arrive.
     */
    public void resetState() {

        //reset
        startLocation = null;
        lastGpsTime = 0;
        lastGpsLocation = null;

        gpsIntervalEstimater.clear();

        gpsAccuracyCache.clear();

    }


    /**
     * Reads the "enable_megrez_1" flag, with false as the default.
     */
    public boolean isMegrezEnabled(Context context) {
        return ConfigCenter.getPreferences(context).getBoolean("enable_megrez_1", false);
    }


    /**
     * record timestamp
     *
     */
    private static class TimeIntervalEstimater {
        /**
         * Holds up to six timestamps: the oldest is dropped only once the size already exceeds
         * five, and then the new one is appended.
         */
        private static final int MAX_SAMPLES = 5;

        private static final long DEFAULT_INTERVAL = 1500;

        private static final int MIN_SAMPLES = 3;

        LinkedList<Long> timestamps = new LinkedList<Long>();

        public TimeIntervalEstimater() {

        }

        public void addTimestamp(long timestamp) {
            if (timestamps.size() > MAX_SAMPLES) {
                timestamps.removeFirst();
            }
            timestamps.addLast(timestamp);
        }

        public boolean hasEnoughSamples() {
            return timestamps.size() >= MIN_SAMPLES;
        }

        /**
         * Returns the mean gap between consecutive timestamps, with a floor of 1000 ms. For 1000,
         * 2000 and 3500 the gaps are 1000 and 1500, so the mean is 1250; gaps of 800 give 1000.
         * With fewer than three samples it returns 1500.
         */
        public long averageInterval() {
            if (timestamps.size() < MIN_SAMPLES)
                return DEFAULT_INTERVAL; //default 1.5s
            long totalAvg = 0;
            for (int i = 1; i < timestamps.size(); i++) {
                totalAvg += timestamps.get(i) - timestamps.get(i - 1);
            }

            totalAvg /= (timestamps.size() - 1);
            LogUtils.d(LOG_TAG + "totalAvg:" + totalAvg + " size:" + timestamps.size());
            //GPS fastest interval is 1s
            return totalAvg <= 1000 ? 1000 : totalAvg;
        }

        public void clear() {
            timestamps.clear();
        }
    }

    private static class GpsLocCache {

        /**
         * As in TimeIntervalEstimater, the list grows to six entries before the oldest is removed.
         */
        private static final int MAX_SIZE = 5;

        LinkedList<Float> accuracies = new LinkedList<Float>();

        public void clear() {
            accuracies.clear();
        }

        /**
         * Fixes without accuracy are skipped and never take part in the comparison.
         */
        public void addAccuracy(Location location) {
            if (location != null && location.hasAccuracy()) {
                //对于缓存的点，维护一个最大存储列表
                if (accuracies.size() > MAX_SIZE) {
                    accuracies.removeFirst();
                }
                accuracies.addLast(location.getAccuracy());
            }
        }

        /**
         * True when the given radius is not smaller than any cached radius, and true on an empty
         * cache. False as soon as one cached radius is larger.
         */
        public boolean isBetterThanRecent(float accuracy) {
            for (Float acc_i : accuracies) {
                if (accuracy < acc_i) {
                    return false;
                }
            }
            return true;
        }
    }
}
