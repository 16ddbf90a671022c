/*
 * Wraps one caller's location registration. It stores every result that the manager hands in and
 * delivers the chosen result to the caller's ILocationChangeListener through a Handler on the
 * given looper, or on the main looper if none is given. Successful results go through
 * updateLocation, which keeps the latest result for each provider string and a best overall pick;
 * the first stored result starts a periodic delivery loop. Failures are stored and delivered as an
 * error message. A result that moves at least distanceMeters also triggers an immediate delivery.
 * Nothing reaches the caller until start clears the stopped flag, and stop cancels every pending
 * delivery.
 */
package com.meituan.mars.android.libmain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.android.common.sniffer.SnifferProxy;
import com.meituan.mars.android.libmain.defination.ILocationChangeListener;
import com.meituan.mars.android.libmain.offline.OfflineSeek;
import com.meituan.mars.android.libmain.provider.RadioInfoProvider;
import com.meituan.mars.android.libmain.provider.SnifferInfoProvider;
import com.meituan.mars.android.libmain.provider.WifiInfoProvider;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

/**
 * 对外注册的定位监听器，负责将定位结果通过回调接口告诉使用方
 */
class LocationListener {
    private static final String TAG = "LocationListener ";
    /**
     * Periodic delivery. It is sent when the first result is stored or when start finds one
     * already stored, and after that the handler re-posts it every intervalMillis.
     */
    private static final int MSG_INTERVAL_DELIVER = 0;
    /**
     * Immediate one-off delivery, sent by onLocationGot when a new result is at least
     * distanceMeters away from the location that would currently be delivered.
     */
    private static final int MSG_DISTANCE_DELIVER = 1;
    /**
     * Error delivery, which passes errorLocation to the listener's onError.
     */
    private static final int MSG_ERROR_DELIVER = 2;
    private long intervalMillis;
    private int distanceMeters;
    private LocationHandler handler;
    private WifiInfoProvider wifiInfoProvider;
    private ILocationChangeListener listener;

    /**
     * Latest successful result for each provider string. Only updateLocation writes these, and
     * getProviderLocation picks one according to provider.
     */
    private MtLocation gearsLocation;
    private MtLocation marsLocation;
    private MtLocation networkLocation;

    /**
     * Result chosen by isBetterLocation across all providers. It is the one delivered when
     * provider is "both" or any unrecognised value.
     */
    private MtLocation bestLocation;
    /**
     * Most recent failed result, read when MSG_ERROR_DELIVER is handled.
     */
    private MtLocation errorLocation;

    /**
     * Selects which stored slot is delivered. A null or empty constructor argument keeps "both".
     */
    private String provider = "both";

    private Context context;
    /**
     * Anchor for the offline lookup. It is read from OfflineSeek in start when useOffline is set,
     * and written back to OfflineSeek in stop.
     */
    private MtLocation offlineStartLocation;
    private boolean useOffline;
    /**
     * Starts as true, so results stored before start are kept but the handler discards every
     * message until start runs.
     */
    private boolean stopped = true; // 监听关闭
    private RadioInfoProvider radioInfoProvider;

    LocationListener(Context context, String provider, long intervalMillis, int distanceMeters, ILocationChangeListener listener, Looper looper) {
        if(!TextUtils.isEmpty(provider)) {
            this.provider = provider;
        }

        this.context = context;
        // Clamped to at least 1000 ms, so a request for 200 ms becomes 1000 ms. A negative
        // distance becomes 0, and 0 turns off distance-triggered delivery.
        this.intervalMillis = intervalMillis < 1000 ? 1000 : intervalMillis;
        this.distanceMeters = distanceMeters < 0 ? 0 : distanceMeters;
        this.listener = listener;

        SharedPreferences sp = ConfigCenter.getPreferences(context);
        // Read once, so later changes to the preference do not affect a listener that already
        // exists.
        useOffline = sp.getBoolean("useOffline", false);

        this.wifiInfoProvider = WifiInfoProvider.getInstance(context);
        this.radioInfoProvider = RadioInfoProvider.getInstance(context);

        // With a null looper, every callback to the caller runs on the application's main thread.
        this.handler = new LocationHandler(looper == null ? context.getMainLooper() : looper);
    }

    /**
     * Returns true when there is no current best, so the first result always wins. Otherwise a
     * candidate wins if it is an error, comes from "mars", is "gears" replacing "gears", replaces
     * a "network" best, or is more than 3000 ms newer. Example: the current best is "gears" at
     * time 10000 and a "network" result arrives at 12000; the gap is 2000, which is not over 3000,
     * so the result is rejected. At 13500 it would win. A null candidate never wins.
     */
    private static boolean isBetterLocation(MtLocation locationInfo, MtLocation currentLocation) {
        if (currentLocation != null) { // 第一次得到定位结果肯定是最好的
            LogUtils.d("currentLocation is not null");
            if (locationInfo == null) {
                LogUtils.d("locationInfo is null");
                return false;
            } else if (locationInfo.getStatusCode() != 0) {
                //错误定位也需要
                LogUtils.d("LocationListener error happend");
            } else if (TextUtils.equals("mars", locationInfo.getProvider())) {
                LogUtils.d("LocationListener locationInfo is from Gps");
            } else if (TextUtils.equals("gears", currentLocation.getProvider()) && TextUtils.equals("gears", locationInfo.getProvider())) {
                LogUtils.d("LocationListener both locationInfo is from Gears");
            } else if (TextUtils.equals("network", currentLocation.getProvider())) {
                //原来是networkLocation就应该没问题
                LogUtils.d("LocationListener last locationInfo is from Network");
            } else if (locationInfo.getTime() - currentLocation.getTime() > 3000) {
                //新结果比当前结果晚3s以上
                LogUtils.d("LocationListener locationInfo is over 3s than currentBestLocation");
            } else {
                //好结果都不满足情况
                LogUtils.d("LocationListener location is not better");
                return false;
            }
        }
        return true;
    }

    //分provider存定位结果
    private void updateLocation(MtLocation locationInfo) {
        // Only successful results are stored in the provider slots; any other status code takes
        // the error path below.
        if (locationInfo.getStatusCode() == MtLocation.STATUS_SUCCESS) {
            // Records whether this listener's slot was already filled, so that the first fix can
            // be detected after the store.
            boolean isPreLocated = getProviderLocation() != null;
            // The best pick is updated before the provider slot so that, for "both", the check
            // below sees the new best.
            if (isBetterLocation(locationInfo, bestLocation)) {
                bestLocation = locationInfo;
                LogUtils.d("LocationListener better location is updated");
            }
            // Provider strings other than the three listed only affect bestLocation.
            switch (locationInfo.getProvider()) {
                case "gears":
                    LogUtils.d("LocationListener gears location got");
                    gearsLocation = locationInfo;
                    break;
                case "mars":
                    LogUtils.d("LocationListener mars location got");
                    marsLocation = locationInfo;
                    break;
                case "network":
                    LogUtils.d("LocationListener network location got");
                    networkLocation = locationInfo;
                    break;
            }
            boolean isNowLocated = getProviderLocation() != null;
            //只有首次获取到定位时才开始分发
            if (!isPreLocated && isNowLocated) {
                handler.sendEmptyMessage(MSG_INTERVAL_DELIVER);
            }
        } else {
            //记录错误meg
            errorLocation = locationInfo;
            LogUtils.d("LocationListener error got");
            // Every failure queues an error delivery. Failures are not merged, but each handled
            // message reads whatever errorLocation holds at that time.
            handler.sendEmptyMessage(MSG_ERROR_DELIVER);
        }
    }

    /**
     * Maps the provider setting to its stored slot. "both" and any unknown value use bestLocation.
     */
    private MtLocation getProviderLocation() {
        MtLocation loc = null;
        switch (provider) {
            case "mars":
                loc = marsLocation;
                break;
            case "network":
                loc = networkLocation;
                break;
            case "gears":
                loc = gearsLocation;
                break;
            case "both":
            default:
                loc = bestLocation;
                break;
        }

        return loc;
    }

    /**
     * Returns the provider's stored location when it is valid. Otherwise, when useOffline is set
     * and provider is "both" or "gears", it first tries an offline lookup from the current cell
     * and wifi lists, then a lookup near offlineStartLocation. An offline hit gets regeo added and
     * is returned. If both lookups miss, the original location is returned, even if it is null or
     * invalid.
     */
    private MtLocation getDeliverLocation() {
        final MtLocation location = getProviderLocation();
        if (location == null || !LocationUtils.isValidLocation(location)) {
            LogUtils.d("LocationListener getDeliverLocaiton is null or invalid");
            if (useOffline && ("both".equals(provider) || "gears".equals(provider))) {
                MtLocation offlineLocation = OfflineSeek.getInstance(context)
                        .getOfflineUserResult(radioInfoProvider.getCellInfoList(), wifiInfoProvider.getWifiList());
                if (LocationUtils.isValidLocation(offlineLocation)) {
                    LocationUtils.addRegeo2Location(offlineLocation);
                    return offlineLocation;
                } else {
                    if (offlineStartLocation != null && LocationUtils.isValidLocation(offlineStartLocation)) {
                        LogUtils.d("LocationListener offlineStartLocation valid");
                        //采用初始位置去找相近的离线结果
                        offlineLocation = OfflineSeek.getInstance(context)
                                .getOfflineResult(radioInfoProvider.getCellInfoList(), wifiInfoProvider.getWifiList(), offlineStartLocation.getLatitude(),
                                        offlineStartLocation.getLongitude());
                        if (LocationUtils.isValidLocation(offlineLocation)) {
                            LocationUtils.addRegeo2Location(offlineLocation);
                            return offlineLocation;
                        }
                    }
                }
            }
            //否则采用原结果
            return location;
        } else {
            return location;
        }
    }

    /**
     * Must be called after construction, because until then the stopped flag blocks every
     * delivery.
     */
    void start() {
        LogUtils.d("LocationListener start");
        if (this.handler == null) {
            this.handler = new LocationHandler(context.getMainLooper());
        }
        if (useOffline) {
            // Captures the offline anchor once for each start, and stop stores it back.
            offlineStartLocation = OfflineSeek.getLastLocation();
        }
        // Cleared before the send below, because the handler discards messages while stopped is
        // true.
        this.stopped = false;
        // A listener that already holds a result resumes periodic delivery at once instead of
        // waiting for the next fix.
        if (getProviderLocation() != null) {
            handler.sendEmptyMessage(MSG_INTERVAL_DELIVER);
        }
    }

    /**
     * Entry point for every result that the manager receives, whatever its provider or status.
     */
    void onLocationGot(MtLocation locationInfo) {
        LogUtils.d("LocationListener onLocationGot");

        if (locationInfo == null) {
            LogUtils.d("LocationListener location is null");
        } else {

            // 实际位置变化超过指定距离时回调
            if (distanceMeters != 0 && provider != null && (provider.equals(locationInfo.getProvider()) || "both".equals(provider))) {
                // Distance is measured from what would be delivered now, which can be an offline
                // result. If nothing is deliverable yet, the code falls through to a plain update.
                MtLocation last = getDeliverLocation();
                if (last != null) {
                    double distance = LocationUtils.meterDistanceBetweenPoints(last.getLatitude(), last.getLongitude(), locationInfo.getLatitude(), locationInfo.getLongitude());
                    // Example: with distanceMeters 50 and a new result 80 m from the last
                    // deliverable point, the result is stored and delivered immediately, in
                    // addition to the periodic loop.
                    if (distanceMeters <= distance) {
                        updateLocation(locationInfo);
                        // Sent after the store so that the delivered location already reflects the
                        // new result.
                        handler.sendEmptyMessage(MSG_DISTANCE_DELIVER);
                        return;
                    }
                }
            }
            updateLocation(locationInfo);
        }
    }

    void stop() {
        LogUtils.d("LocationListener stop");
        stopped = true;
        if (handler == null)
            return;
        // Hands the offline anchor back to OfflineSeek so that the next start can reuse it.
        OfflineSeek.setLastLocation(offlineStartLocation);
        // All three message kinds are removed, and the stopped flag set above also makes the
        // handler drop any message still being dispatched.
        if (handler.hasMessages(MSG_INTERVAL_DELIVER)) {
            handler.removeMessages(MSG_INTERVAL_DELIVER);
        }
        if (handler.hasMessages(MSG_DISTANCE_DELIVER)) {
            handler.removeMessages(MSG_DISTANCE_DELIVER);
        }
        if (handler.hasMessages(MSG_ERROR_DELIVER)) {
            handler.removeMessages(MSG_ERROR_DELIVER);
        }
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Runs on the listener's looper, so every callback to the caller runs on that thread.
     */
    private class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (stopped) {
                LogUtils.d("LocationListener has stopped");
            } else {
                switch (msg.what) {
                    case MSG_INTERVAL_DELIVER:
                        LogUtils.d("LocationListener MSG_INTERVAL_DELIVER");
                        // The result can be an offline result, or null if nothing is deliverable.
                        // When it is null, the tick skips the callback but still reschedules.
                        final MtLocation locationInfo = getDeliverLocation();
                        if (locationInfo != null) {
                            listener.onLocationChanged(locationInfo);
                            SnifferInfoProvider.recordLocation(locationInfo);
                        }
                        // Re-posts only if no interval message is already queued, for example one
                        // from start or updateLocation, so the loop never doubles.
                        if (!handler.hasMessages(MSG_INTERVAL_DELIVER)) {
                            handler.sendEmptyMessageDelayed(MSG_INTERVAL_DELIVER, intervalMillis);
                        }
                        break;
                    case MSG_DISTANCE_DELIVER:
                        LogUtils.d("LocationListener MSG_DISTANCE_DELIVER");
                        // Exceptions from the caller's callback are logged, so they do not
                        // propagate out of the handler.
                        try {
                            // 返回的时getDeliverLocation
                            listener.onLocationChanged(getDeliverLocation());
                            SnifferInfoProvider.recordLocation(getDeliverLocation());
                        } catch (Throwable t) {
                            LogUtils.log(t);
                        }
                        break;

                    case MSG_ERROR_DELIVER:
                        LogUtils.d("LocationListener MSG_ERROR_DELIVER");
                        try {
                            listener.onError(errorLocation);
                        } catch (Throwable t) {
                            LogUtils.log(t);
                        }
                        try {
                            // Reports only when needReport says so, and then clears the collected
                            // report info so that it is not sent again.
                            if (SnifferInfoProvider.needReport()) {
                                SnifferProxy.getSniffer().smell("new_locate_sdk", "locate_deliver", "fail", "MtLocation statusCode: " +
                                        errorLocation.getStatusCode(), LocationUtils.getKeyInfoFingerprint(context) + SnifferInfoProvider.getReportInfo());
                                SnifferInfoProvider.clearReportInfo();
                                SnifferInfoProvider.reset();
                            }
                        } catch (Throwable t) {
                            LogUtils.log(t);
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
