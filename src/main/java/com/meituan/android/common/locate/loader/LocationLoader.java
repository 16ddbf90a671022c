/*
 * Adapts MasterLocator updates to a support Loader<Location>, letting a LocationStrategy decide
 * which fixes to deliver. Start, stop and timer messages run on FakeMainThread through
 * LoaderHandler, while results from this class are delivered from a main-looper handler.
 * onStartLoading registers with the locator and arms a timeout, and onLocationGot forwards adopted
 * fixes. deliverResult caches fixes whose provider is not mars, records cell and wifi snapshots,
 * and then either stops loading or, for Instant, re-arms the timeout. When the timeout fires, the
 * cached fix is redelivered if LocationUtils.lastLocationIsAvaliable accepts it; otherwise null is
 * delivered.
 */
package com.meituan.android.common.locate.loader;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.loader.strategy.Instant;
import com.meituan.android.common.locate.loader.strategy.Newest;
import com.meituan.android.common.locate.provider.CacheLocationInfoProvider;
import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * 定位的 Loader
 */
public class LocationLoader extends Loader<Location> implements LocationInfo.LocationInfoListener {

    private Handler loaderHandler;
    private Handler mainThreadHandler;
    private Context context;
    private static int time = 0;
    private final int MSG_START_SCAN_WIFI = 1;
    private final int MSG_SECOND_WAITING_TIMEOUT = 2;
    /**
     * The default wifi rescan period is 25 seconds, replaced by the provider's configured value
     * when a WifiInfoProvider singleton exists.
     */
    private long mWifiScanInterval = 25 * 1000;
    private WifiInfoProvider wifiInfoProvider;

    private final LocationStrategy adopter;
    /**
     * Holds the last non-null fix whose provider is not mars; the timeout handler reads it to
     * deliver a fallback.
     */
    private Location cachedLocation;
    private RadioInfoProvider radioInfoProvider;
    private final MasterLocator masterLocator;

    private static final String TAG =  "LocationLoader ";

    public LocationLoader(Context context, MasterLocator locator, LocationStrategy adopter) {
        super(context);
        this.context = context;
        // Timer and scan messages use FakeMainThread's looper, the same thread that onStartLoading
        // and onStopLoading post to, so their message checks and removals run one after another.
        loaderHandler = new LoaderHandler(FakeMainThread.getInstance().getLooper());
        mainThreadHandler = new Handler(context.getMainLooper());
        masterLocator = locator;
        this.adopter = adopter;
        radioInfoProvider = new RadioInfoProvider(context);
        wifiInfoProvider = WifiInfoProvider.getSingleton(context);
        if (wifiInfoProvider != null) {
            mWifiScanInterval = wifiInfoProvider.getWifiScanIntervalTimeFromConfig();
        }
    }

    @Override
    public void deliverResult(Location location) {
        if (location == null) {
            LogUtils.d("deliverResult location is null");
        } else if(!"mars".equalsIgnoreCase(location.getProvider())){
            this.cachedLocation = location;
            // A snapshot of cell and wifi info is stored with each cached fix, taken on
            // FakeMainThread rather than on the main thread that runs deliverResult.
            FakeMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CacheLocationInfoProvider.setLastLoaderCellInfo(radioInfoProvider.getCellInfos());
                    if (wifiInfoProvider != null) {
                        CacheLocationInfoProvider.setLastLoaderWifiInfo(wifiInfoProvider.getWifiInfos());
                    }
                }
            });
        }

        try {
            // A null location is still passed on, so listeners see a timeout without a usable fix
            // as null.
            super.deliverResult(location);
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }

        // Non-Instant 的 Loader，一旦确定 location 也就不需要再进行定位了
        if (!(adopter instanceof Instant)) {
            LogUtils.d("Enter onStop");
            stopLoading();
        }
        // Instant Loader
        if (adopter instanceof Instant) {
            // Removing first restarts the window from this delivery, so an Instant loader with no
            // new fixes redelivers a cached or null fix every getLocationTimeout milliseconds.
            loaderHandler.removeMessages(MSG_SECOND_WAITING_TIMEOUT);
            if (!loaderHandler.hasMessages(MSG_SECOND_WAITING_TIMEOUT)) {
                loaderHandler.sendEmptyMessageDelayed(MSG_SECOND_WAITING_TIMEOUT, adopter.getLocationTimeout());
            }
        }
    }

    @Override
    public boolean onLocationGot(final LocationInfo locationInfo) {
        LogUtils.d("LocationLoader onLocationGot");
        if (locationInfo == null || locationInfo.location == null) {
            LogUtils.d("location is null and ts :" + System.currentTimeMillis());
        }
        // Returns true for a fix that is not adopted, and for an adopted fix under Instant; it
        // returns false for an adopted fix under any other strategy.
        if (adopter.adopt(locationInfo)) {
            LogUtils.d("no wait");
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // locationInfo.location may be null here, and deliverResult accepts null.
                        deliverResult(locationInfo.location);
                    } catch (Throwable e) {
                        LogUtils.log(getClass(), e);
                    }
                }
            });
            return adopter instanceof Instant;
        } else {
            return true;
        }
    }

    @Override
    protected void onStartLoading() {
        // Setup is posted to FakeMainThread, so locator registration and the timer happen after
        // startLoading returns.
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                LogUtils.d("Locate Strategy " + adopter.getClass().getSimpleName());

                // Instant 则马上扫WiFi
                if (adopter instanceof Instant) {
                    // Instant starts a repeating wifi scan at once, while Newest records its load
                    // time instead.
                    loaderHandler.sendEmptyMessage(MSG_START_SCAN_WIFI);
                } else if (adopter instanceof Newest) {
                    ((Newest) adopter).updateLoadTime();
                }
                masterLocator.setGpsInfo(adopter.getGpsTimeGap(),adopter.getGpsDistanceGap());
                LogUtils.d("gpsTimeGap = " + adopter.getGpsTimeGap() + " gpsDistanceGap = " + adopter.getGpsDistanceGap());
                masterLocator.addListener(LocationLoader.this, false);

                //启动超时时间 如果时间到了，还没有得到任何可用的的数据，提前结束
                if (!loaderHandler.hasMessages(MSG_SECOND_WAITING_TIMEOUT)) {
                    LogUtils.d("NoLoaderActivity startLoading and send Message " + loaderHandler.toString());
                    LogUtils.d("adopter LocationTimeout :" + adopter.getLocationTimeout());
                    loaderHandler.sendEmptyMessageDelayed(MSG_SECOND_WAITING_TIMEOUT, adopter.getLocationTimeout());
                }
            }
        });
    }

    @Override
    protected void onStopLoading() {
        // Teardown is posted to the same looper, so it runs after any setup posted earlier by
        // onStartLoading.
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("onStopLoading");
                masterLocator.removeListener(LocationLoader.this);
                loaderHandler.removeMessages(MSG_SECOND_WAITING_TIMEOUT);
                if (adopter instanceof Instant) {
                    // Only Instant schedules wifi scans, so only Instant has scan messages to
                    // cancel.
                    loaderHandler.removeMessages(MSG_START_SCAN_WIFI);
                }
            }
        });
    }

    private class LoaderHandler extends Handler {

        public LoaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SECOND_WAITING_TIMEOUT:
                    if (adopter instanceof Instant) {
                        // Instant passes true to the availability check and delivers a copy of the
                        // cached fix; deliverResult then re-arms the timeout, and receivers that
                        // change the copy leave cachedLocation as it was.
                        final Location location = LocationUtils.lastLocationIsAvaliable(radioInfoProvider, wifiInfoProvider, cachedLocation, true) ? new Location(cachedLocation) : null;
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    deliverResult(location);
                                } catch (Throwable e) {
                                    LogUtils.log(getClass(), e);
                                }
                            }
                        });
                        return;
                    }
                    LogUtils.d("second_waiting_timeout");

                        // Other strategies pass false to the check and hand over the cached object
                        // itself; the delivery that follows, even a null one, stops the loader.
                        final Location lc = LocationUtils.lastLocationIsAvaliable(radioInfoProvider, wifiInfoProvider, cachedLocation, false) ? cachedLocation : null;
                        mainThreadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    deliverResult(lc);
                                } catch (Throwable e) {
                                    LogUtils.log(getClass(), e);
                                }
                            }
                        });
                    break;
                case MSG_START_SCAN_WIFI:
                    if (wifiInfoProvider != null) {
                        wifiInfoProvider.startScan();
                    }
                    LogUtils.d("LocationLoader start Scan");
                    // Rescans every mWifiScanInterval until onStopLoading removes the pending
                    // message.
                    loaderHandler.sendEmptyMessageDelayed(MSG_START_SCAN_WIFI, mWifiScanInterval);
                    break;
            }
        }
    }
}
