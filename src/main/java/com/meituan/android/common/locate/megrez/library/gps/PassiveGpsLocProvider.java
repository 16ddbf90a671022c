/*
 * Listens to the passive location provider and to GPS status events, and turns them into GPS-got
 * and GPS-lost notifications for registered GpsStatusListener objects. Each GPS fix records the
 * last location and its arrival time, and adds to a queue of arrival times and a queue of
 * accuracies. Each satellite-status event then counts satellites, checks how fresh the last fix is
 * against the average arrival gap, and rejects a fix whose accuracy is the worst seen recently.
 * The usable result is compared with the previous one, and a change fires a transition. init must
 * run first: it builds the singleton and registers both system listeners on the given looper.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class PassiveGpsLocProvider {

    private static final String TAG = "PassiveGpsLocProvider ";

    private LocationManager mLocationManager;
    private android.os.Looper looper;

    /**
     * Guarded by synchronizing on the list itself in every add, remove and notify method.
     */
    private ArrayList<GpsStatusListener> mGpsListeners;

    /**
     * Elapsed-realtime millis of the last GPS fix; 0 means none since start or since the last
     * reset, and it disables the freshness check.
     */
    private long mLastReceiveGpsLocationTime = 0;

    private TimeIntervalEstimater mPassiveGPSGapTimeEstimater = new TimeIntervalEstimater();
    private GpsLocCache mGpsLocCache = new GpsLocCache();
    /**
     * Last fix whose latitude and longitude are both non-zero and that has a bearing; it is
     * cleared on every got/lost transition and on reset.
     */
    private Location mLastGpsLocation;
    private Location mLastStartLocation;
    
    private static PassiveGpsLocProvider sInstance;
    
    /**
     * Returns null until init has been called.
     */
    public static PassiveGpsLocProvider getInstance(){
        return sInstance;
    }
    
    /**
     * The previous instance is unregistered first, so its listeners stop receiving system
     * callbacks once it is replaced.
     */
    public static void init(Context context,Looper looper){
        if (sInstance != null) {
            sInstance.unreigsterGps();
        }
        sInstance = new PassiveGpsLocProvider(context,looper);
    }


    /**
     * Registration happens here, so callbacks may start arriving on the looper as soon as the
     * constructor returns.
     */
    public PassiveGpsLocProvider(Context context, android.os.Looper looper) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGpsListeners = new ArrayList<>();
        this.looper = looper;
        registerGPS();
    }

    /**
     * 记录一个被认为比较有效的LOC，用作如果信号断掉的位置，记录为最后的信号实际位置
     */
    public static boolean isValidStartLocation(Location loc) {
        // A fix at exactly 0 latitude or 0 longitude is rejected, and so is any fix without a
        // bearing.
        if (loc != null
                && (loc.getLatitude() != 0)
                && (loc.getLongitude() != 0)) {
            return loc.hasBearing();
        } else {
            return false;
        }
    }

    private LocationListener mPassiveGPSListener = new LocationListener() {
        public void onLocationChanged(Location location) {
			// The passive provider delivers fixes from every provider, so only fixes whose
			// provider is GPS are kept.
			if (location != null && LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                mLastGpsLocation = location;
                // Uses the same clock as the freshness check in the satellite-status handler, so
                // the two values can be compared.
                mLastReceiveGpsLocationTime = SystemClock.elapsedRealtime();
                if (isValidStartLocation(location)) {
                    MegrezLogUtils.d(TAG + "record valid start location");
                    mLastStartLocation = location;
                } else {
                    MegrezLogUtils.d(TAG + "not a valid location,not record");
                }
                // The fields and both queues are updated before listeners are notified, so a
                // listener that calls getInertLocationByGps sees this fix.
                mPassiveGPSGapTimeEstimater.putTime(SystemClock.elapsedRealtime());
                mGpsLocCache.putLoc(location);
                //notify listenner
                notifyNewGPSLocationGot(location);
                
                if(MegrezLogUtils.isLogEnable()){
                	MegrezLogUtils.d(TAG + "onLocationChanged got passiveGPS");
                	StringBuilder builder = new StringBuilder();
                	builder.append("lat:" + location.getLatitude())
                	.append("lng:" + location.getLongitude())
                	.append("bearing:" + (location.hasBearing()?location.getBearing():0))
                	.append("accuracy:" + (location.hasAccuracy()?location.getAccuracy():0));
                	
                	String result = builder.toString();
                    MegrezLogUtils.d(TAG + "onLocationChanged " + result);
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
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    };

    private void notifyNewGPSLocationGot(Location location) {
        MegrezLogUtils.d(TAG + "notifyNewGPSLocationGot");
        // Listeners run while the lock is held, over a copy of the list, so a callback may add or
        // remove listeners.
        synchronized (mGpsListeners) {
            for (GpsStatusListener listener : new ArrayList<>(mGpsListeners)) {
                listener.onNewLocationGot(location);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void registerGPS() {
        try {
            // Zero minimum time and distance request every passive update; callbacks run on the
            // looper passed to init.
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    0, 0, mPassiveGPSListener, looper);

            mLocationManager.addGpsStatusListener(mGpsStatusListener);
        } catch (Throwable ex) {
            // Any failure, such as a missing location permission, is only logged, and the provider
            // then receives no updates.
            MegrezLogUtils.d(ex.getMessage());
        }

    }

    @SuppressWarnings("unused")
    private void unreigsterGps() {
        try {
            // Removes both listeners added by registerGPS; failures are only logged.
            mLocationManager.removeUpdates(mPassiveGPSListener);
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
        } catch (Throwable ex) {
            MegrezLogUtils.d(ex.getMessage());
        }

    }

    public void addGpsStatusListener(GpsStatusListener listener) {
        MegrezLogUtils.d(TAG + "addGpsStatusListener");
        synchronized (mGpsListeners) {
            mGpsListeners.add(listener);
        }
    }

    public InertialLocation getInertLocationByGps() {
        // Compares wall-clock time with the fix's UTC time, so a fix older than 10 seconds gives
        // null.
        if (mLastGpsLocation != null &&
                (System.currentTimeMillis() - mLastGpsLocation.getTime() <= 10000)) {
            InertialLocation inertLoc = new InertialLocation();
            if (mLastGpsLocation.hasBearing()) {
                inertLoc.setInertHeadingFromGpsBearing(mLastGpsLocation.getBearing());
            }
            if (mLastGpsLocation.hasSpeed()) {
                // Speed is in metres per second: for example, 5.2 gives motion type 1 and 8.0
                // gives type 2. With no speed, the motion type is left unset.
                if (mLastGpsLocation.getSpeed() < 8) {
                    inertLoc.setMotionType(1);
                } else {
                    inertLoc.setMotionType(2);
                }
            }
            return inertLoc;
        }
        return null;
    }

    /**
     * Fired from the satellite-status handler when GPS becomes usable again after having been
     * reported lost.
     */
    public void notifyGpsSignalGot() {
        synchronized (mGpsListeners) {
            for (GpsStatusListener listener : new ArrayList<>(mGpsListeners)) {
                listener.onGpsGot();
            }
        }
    }

    public void notifyGpsSignalLost(final Location loc) {
        MegrezLogUtils.d(TAG + "notifyGpsLost");
        // Listeners receive no location; the argument is not passed on.
        synchronized (mGpsListeners) {
            for (GpsStatusListener listener : new ArrayList<>(mGpsListeners)) {
                listener.onGpsLost();
            }
        }
    }

    public void removeGpsStatusListener(GpsStatusListener listener) {
        MegrezLogUtils.d(TAG + "removeGpsStatusListener");
        synchronized (mGpsListeners) {
            mGpsListeners.remove(listener);
        }
    }

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
        private static final int MAX_LOST_GPS_ACCURACY_LIMIT = 35;
        // Hold the usability result of the current and the previous satellite-status event; a
        // transition is detected by comparing them.
        private boolean isNowUseGPS = false, isLastTimeUseGPS = false;
        private int mGpsGoodSNRCount = 0;
        private int mGpsFixedCount = 0;
        private int mGpsViewedCount = 0;
        // Starts false, so the first notification can only be a loss, and a regain is sent only
        // after a loss.
        private boolean isGpsInLosingStatus;  //是否是丢失状态；

        @SuppressLint("MissingPermission")
        private void updateSatelliteInfo() {
            try {
                GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                if (gpsStatus != null) {
                    Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
                    if (iterator != null) {
                        int snr_above20 = 0;
                        int fixed = 0;
                        int viewed = 0;
                        try {
                            while (iterator.hasNext()) {
                                GpsSatellite satellite = iterator.next();
                                if (satellite == null) {
                                    // A null satellite ends the method without storing anything,
                                    // so the counts from the previous event stay in place.
                                    return;
                                }

                                fixed += (satellite.usedInFix() ? 1 : 0);
                                viewed++;
                                if (satellite.getSnr() > 25)
                                    snr_above20++;
                            }
                        } catch (Throwable throwable) {
                            //ignore
                        }

                        // If iteration throws partway, the partial counts gathered so far are
                        // still stored.
                        mGpsViewedCount = viewed;
                        mGpsGoodSNRCount = snr_above20;
                        mGpsFixedCount = fixed;
                    }
                }
            } catch (Throwable throwable) {
                MegrezLogUtils.log(throwable);
            }
        }

        @Override
        public void onGpsStatusChanged(int event) {

            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    try {
                        MegrezLogUtils.d(TAG + " gps event started");
                    } catch (Throwable throwable) {
                        MegrezLogUtils.log(throwable);
                    }
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    try {
                        MegrezLogUtils.d(TAG + " gps event stopped");

                        // Defaults to closed, so if the enabled check throws, the state is reset
                        // as if the switch were off.
                        boolean isGPSProviderSwitchClosed = true;
                        try {
                            isGPSProviderSwitchClosed = !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        } catch (Exception e) {
                            //ignore
                        }

                        // A stop while the GPS provider is still enabled keeps all counters and
                        // caches. isGpsInLosingStatus is never touched here.
                        if (isGPSProviderSwitchClosed) {
                            //在gps 总开关没打开的情况下，才认为是switch关闭，这种情况确保情况信息。
                            resetGpsInfo();
                            isLastTimeUseGPS = false;
                            mGpsFixedCount = 0;
                            mGpsGoodSNRCount = 0;
                            mGpsViewedCount = 0;

                            MegrezLogUtils.d(TAG + " gps switch closed");
                        }
                    } catch (Throwable throwable) {
                        MegrezLogUtils.log(throwable);
                    }

                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                    try {
                        updateSatelliteInfo();

                        // Usable GPS needs at least 4 satellites used in the fix and at least 4
                        // with good SNR.
                        boolean isFixedEnough = mGpsFixedCount >= 4;
                        boolean isSNREnough = mGpsGoodSNRCount >= 4;
                        boolean isMaxAccuracy = true;
                        boolean isTimeStamp = true;

                        // The cache already contains this fix's accuracy, and ties count as worst.
                        // For example, with cache [8, 10, 40] and a last accuracy of 40 (above
                        // 35), no value exceeds 40, so the fix is treated as drifting.
                        if (mLastGpsLocation != null && mLastGpsLocation.hasAccuracy() && mLastGpsLocation.getAccuracy() > MAX_LOST_GPS_ACCURACY_LIMIT && mGpsLocCache.isMaxAccuracyNum(mLastGpsLocation.getAccuracy())) {
                            //最大的不准，点飘，过滤掉。
                            isMaxAccuracy = false;
                        }

                        if (mLastReceiveGpsLocationTime != 0) {
                            // With fewer than 3 arrival times, a 1000 ms gap is assumed.
                            long avgTime = (mPassiveGPSGapTimeEstimater.isValid() ?
                                    mPassiveGPSGapTimeEstimater.getAvgTimeInterval() : 1000);

                            long now = SystemClock.elapsedRealtime();
                            // The fix is stale once twice the average gap has passed: arrivals at
                            // 0, 1000 and 2200 ms give an average of 1100, so silence of 2200 ms
                            // or more marks GPS unusable.
                            isTimeStamp = (now - mLastReceiveGpsLocationTime < 2 * avgTime);
                        }

                        isNowUseGPS = isFixedEnough && isSNREnough && isTimeStamp && isMaxAccuracy;

                        if (MegrezLogUtils.isLogEnable()) {
                        }

                        /*Note:同步判断信号丢失或者获得的条件，满足的话通知listeners*/
                        if (isGpsInLosingStatus && !isLastTimeUseGPS && isNowUseGPS) {
                            // The loss branch runs only from usable to unusable while not already
                            // lost, and the regain branch only from unusable to usable while lost,
                            // so each edge notifies once.
                            notifyGpsSignalGot();
                            isGpsInLosingStatus = false;
                            mLastStartLocation = null;
                        } else if (!isGpsInLosingStatus && isLastTimeUseGPS && !isNowUseGPS) {
                            notifyGpsSignalLost(mLastStartLocation);
                            isGpsInLosingStatus = true;
                            mLastStartLocation = null;
                        }

                        // Must run after the transition checks, which read the previous value.
                        isLastTimeUseGPS = isNowUseGPS;
                        MegrezLogUtils.d(TAG + "after sync,isNowUseGPS:" + isNowUseGPS + " isLastTime:" + isLastTimeUseGPS);

                    } catch (Throwable throwable) {
                        MegrezLogUtils.log(throwable);
                    }

                    break;
                }
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;
            }
        }

        // Clears the last fix, its arrival time and both queues, so freshness and accuracy checks
        // start again from empty.
        public void resetGpsInfo() {
            mLastStartLocation = null;
            mLastReceiveGpsLocationTime = 0;
            mLastGpsLocation = null;
            mPassiveGPSGapTimeEstimater.reset();
            mGpsLocCache.reset();
        }

    };


    /**
     * GpsLocCache  按照先后顺序保存最近几次GpsLoc的accuracy，只有此次是当前队列中的最差时，才认为不可信
     */
    private static class GpsLocCache {
        /**
         * Once the queue holds more than this many values, the oldest is dropped before each add,
         * so it keeps at most six.
         */
        private static final int MAX_VALUE = 5;
        LinkedList<Float> mQueue = new LinkedList<>();

        /**
         * Returns true when no cached value is larger than the given accuracy, including when the
         * queue is empty.
         */
        public boolean isMaxAccuracyNum(float accuracy) {
            for (float f : mQueue) {
                if (accuracy < f) {
                    return false;
                }
            }
            return true;
        }

        public void putLoc(android.location.Location loc) {
            // Fixes without accuracy are not queued, so they never affect the worst-accuracy test.
            if (loc != null && loc.hasAccuracy()) {
                if (mQueue.size() > MAX_VALUE) {
                    mQueue.removeFirst();
                }
                mQueue.addLast(loc.getAccuracy());
            }
        }

        public void reset() {
            mQueue.clear();
        }
    }

    /**
     * gps时间间隔，其中timestamp为gps上报时记录的 SystemClock.elapsedRealtime()
     */
    private static class TimeIntervalEstimater {
        private static final int NUMBER_VALID_TO_ESTIMATE = 3;//队列中有三个元素时就可以预测了。
        private static final long DEFAULT_GPS_TIME_INTERVAL = 1500;  //1.5s 默认返回时间间隔。
        LinkedList<Long> mTimeQueue = new LinkedList<Long>();
        private static final int MAX_VALUE = 5;

        public long getAvgTimeInterval() {
            // With fewer than three timestamps, 1500 ms is returned without looking at the queue.
            if (mTimeQueue.size() < NUMBER_VALID_TO_ESTIMATE) {
                return DEFAULT_GPS_TIME_INTERVAL;
            }

            long totalTime = 0;
            // Sums the gaps between consecutive timestamps; the sum equals last minus first, and
            // integer division gives the mean gap.
            for (int i = 1; i < mTimeQueue.size(); i++) {
                totalTime += (mTimeQueue.get(i) - mTimeQueue.get(i - 1));
            }
            long totalAvg = totalTime / (mTimeQueue.size() - 1);
            MegrezLogUtils.d(TAG + "totalAvg:" + totalAvg + " size:" + mTimeQueue.size());

            // For example, timestamps 0, 600 and 1300 give a mean of 650, which is raised to 1000.
            return totalAvg > 1000 ? totalAvg : 1000;  //只允许返回时间间隔大于1s，否则直接1s；
        }

        public boolean isValid() {
            return (mTimeQueue.size() >= NUMBER_VALID_TO_ESTIMATE);
        }

        public void putTime(long time) {
            // Same bound as the accuracy queue: at most six timestamps are kept, oldest dropped
            // first.
            if (mTimeQueue.size() > MAX_VALUE) {
                mTimeQueue.removeFirst();
            }
            mTimeQueue.addLast(time);
        }

        public void reset() {
            mTimeQueue.clear();
        }
    }
}
