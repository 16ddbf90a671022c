/*
 * Serves as the SDK's singleton entry point. It owns the locators, a gears locator and a system
 * locator, and a map from each caller's listener to its LocationListener wrapper. Setup, listener
 * adds and removes, and destroy are all posted to LocateMainThread. Results reported by the
 * locators come in through onLocationGot and are passed to every wrapper, and each wrapper decides
 * what to deliver. The SystemLocator runs only while some registered listener uses provider "mars"
 * or "both", while the gears locator runs whenever any listener is registered. setLocationService
 * must be called before the first getInstance, or the instance never finishes setting up.
 */
package com.meituan.mars.android.libmain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.mars.android.libmain.defination.ILocationChangeListener;
import com.meituan.mars.android.libmain.locator.GearsLocator;
import com.meituan.mars.android.libmain.locator.ILocator;
import com.meituan.mars.android.libmain.locator.SystemLocator;
import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.provider.AppInfoProvider;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 定位SDK调用入口，单例的Manager。
 */
public class MtLocationManager {
    private static final String TAG = "MtLocationManager ";

    /**
     * Must be set before the first getInstance; otherwise the constructor leaves the instance
     * without a context, a map or locators.
     */
    private static MtLocationService locationService;
    /**
     * Static, so module initialisation happens once per process even if the manager is destroyed
     * and created again.
     */
    private static ModuleManager moduleManager;

    private static MtLocationManager instance;
    private List<ILocator> locators = new ArrayList<>();
    /**
     * Created inside the posted setup runnable, so it stays null until that runnable runs. Its
     * insertion order is the order in which results are passed to the wrappers.
     */
    private LinkedHashMap<ILocationChangeListener, LocationListener> listenerMap;
    private Context context;
    /**
     * True while the SystemLocator has been started for a "mars" or "both" listener.
     */
    private boolean locating = false; // 是否正在定位，也即是否请求了定位

    private AppInfo appInfo = new AppInfo();
    // 单例

    private MtLocationManager() {

        LogUtils.d("MtLocationManager constructor");

        if (locationService == null) {
            LogUtils.d("MtLocationManager MtLocationService is null");
            return;
        }
        Context c = locationService.getContext();
        if (c == null) {
            LogUtils.d("MtLocationManager context is null");
            return;
        }
        this.context = c;

        // The rest of setup runs on LocateMainThread, the same thread on which listener changes
        // run.
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (moduleManager == null) {
                    moduleManager = new ModuleManager();
                    moduleManager.init(context, locationService.getNetworkRequester());
                }

                listenerMap = new LinkedHashMap<>();

                GearsLocator gearsLocator = new GearsLocator(c, MtLocationManager.this);

                SystemLocator systemLocator = new SystemLocator(c, MtLocationManager.this);

                // startLocators and stopLocators tell the SystemLocator apart by its type, not by
                // its position in this list.
                locators.add(gearsLocator);
                locators.add(systemLocator);

                appInfo.start();
            }
        });

    }

    /**
     * 添加location监听器<br>
     * 需要在主线程执行
     *
     * @param listener
     */
    private void addListener(LocationListener locationListener, ILocationChangeListener listener) {

        if (locationListener == null || listener == null) {
            LogUtils.d("MtLocationManager listener to be added is null");
            return;
        }
        boolean isOriginalEmpty = listenerMap.isEmpty(); // map之前为空
        // "mars" and "both" listeners need the SystemLocator; any other provider needs only the
        // other locators.
        boolean isMars = "mars".equals(locationListener.getProvider()) || "both"
                .equals(locationListener.getProvider());
        listenerMap.put(listener, locationListener);
        // Example: a first listener with provider "gears" starts only the gears locator and leaves
        // locating false. A later "both" listener then reaches the branch below, which calls start
        // on every locator, the gears locator included.
        if (isOriginalEmpty) {
            LogUtils.d("MtLocationManager isOriginalEmpty true startLocate");
            // 开启定位
            startLocators(isMars); // 之前为空，肯定要打开
            locating = isMars;
        } else if (!locating && isMars) { // 非空
            startLocators(true);
            locating = true;
        }
    }

    /**
     * 删除listener, 如果还有其他listener监听,看是否需要更新走mars
     * <br>需要在主线程执行
     *
     * @param listener
     */
    private void removeListener(ILocationChangeListener listener) {

        if (listener == null) {
            LogUtils.d("MtLocationManager listener to be removed is null");
            return;
        }

        if (listenerMap == null || listenerMap.size() == 0) {
            LogUtils.d("MtLocationManager hashMap null or size is 0");
            return;
        }

        // Both callers check containsKey first, so the wrapper exists here. Stopping it cancels
        // its pending deliveries before it is dropped.
        listenerMap.get(listener).stop();
        listenerMap.remove(listener);

        boolean isEmpty = listenerMap.isEmpty(); // remove之后是否为空
        // With the last listener gone, every locator is stopped.
        if (isEmpty) {
            LogUtils.d("MtLocationManager isAlreadyEmpty true stopLocate");
            stopLocators(false);
            locating = false;
        } else if (locating) { //还有其他定位，需要释放mars资源吗？
            boolean needMars = false;
            for (ILocationChangeListener key : listenerMap.keySet()) {
                LocationListener locationListener = listenerMap.get(key);
                if (locationListener == null) {
                    continue;
                }
                if ("mars".equals(locationListener.getProvider()) || "both"
                        .equals(locationListener.getProvider())) {
                    needMars = true;
                    break;
                }
            }
            if (!needMars) {
                stopLocators(true);
            }
            locating = needMars;
        }
    }

    /**
     * @param includingMars
     */
    private void startLocators(boolean includingMars) {
        // The list is null after destroy, so later start calls only log.
        if (locators == null) {
            LogUtils.d("MtLocationManager startLocate locators null");
            return;
        }
        // true starts every locator; false starts all of them except the SystemLocator.
        if (includingMars) {
            for (ILocator locator : locators) {
                locator.start();
            }
        } else {
            for (ILocator locator : locators) {
                if (!(locator instanceof SystemLocator)) {
                    locator.start();
                }
            }
        }
    }

    private void stopLocators(boolean includingMars) {
        if (locators == null) {
            LogUtils.d("MtLocationManager stopLocate locators null");
            return;
        }

        // The flag is asymmetric here: true stops only the SystemLocator, while false stops every
        // locator.
        if (includingMars) {
            for (ILocator locator : locators) {
                if (locator instanceof SystemLocator) {
                    locator.stop();
                    break;
                }
            }
        } else {
            for (ILocator locator : locators) {
                locator.stop();
            }
        }
    }

    /**
     * MtLocationManager为单例，获取实例的方法。
     *
     * @return
     */
    public synchronized static MtLocationManager getInstance() {
        // Created lazily under the class lock. After destroy clears the instance, the next call
        // builds a fresh manager, but moduleManager is not initialised again.
        if (instance == null) {
            instance = new MtLocationManager();
        }
        return instance;
    }

    /**
     * 获取Location Client Service实例的方法。
     *
     * @return MtLocationService || null
     */
    public static MtLocationService getService() {
        return locationService;
    }

    public static void setLocationService(MtLocationService service) {
        locationService = service;
    }

    /**
     * 销毁实例。<br>在使用完定位SDK后，不能再重复使用，必须重新加载。
     */
    public void destroy() {

        // Runs on LocateMainThread after any work already queued there. It destroys and drops the
        // locators, stops the app info loop and clears the singleton, so the next getInstance
        // starts over.
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("MtLocationManager destroy");
                listenerMap.clear();

                if (locators != null && locators.size() != 0) {

                    for (ILocator locator : locators) {
                        locator.destroy();
                    }

                    locators.clear();
                    // Nulling the list makes later startLocators and stopLocators calls return
                    // early.
                    locators = null;
                }

                appInfo.stop();

                instance = null;
            }
        });

    }

    /**
     * 收到locator定位结果，派发给listener
     *
     * @param locationInfo
     */
    public void onLocationGot(MtLocation locationInfo) {
        LogUtils.d("MtLocationManager onLocationGot");

        // Ignores results that arrive before setup has created the map, and results that arrive
        // while no listener is registered.
        if (listenerMap == null || listenerMap.size() == 0) {
            return;
        }
        Set<ILocationChangeListener> set = listenerMap.keySet();
        // Every wrapper receives every result; each one filters by its own provider and status.
        for (ILocationChangeListener listener : set) {
            listenerMap.get(listener).onLocationGot(locationInfo);
        }

    }

    public void removeUpdates(final ILocationChangeListener listener) {

        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Runs on LocateMainThread. A listener that was never registered is ignored.
                boolean isEmpty = listenerMap.isEmpty();
                if (isEmpty) {
                    LogUtils.d("MtLocationManager map is empty");
                } else {
                    boolean contains = listenerMap.containsKey(listener);
                    if (contains) {
                        // 已包含
                        removeListener(listener);
                        LogUtils.d("MtLocationManager listener has been removed");
                    }
                }
            }
        });
    }

    /**
     * 注册定位监听器，使用此定位方法，定位SDK会按照指定的参数进行持续定位，使用方按照指定的策略更新界面等<br>
     * 默认主线程执行
     *
     * @param distanceMeters 位置变化时触发回调的距离间隔，不支持负数，0表示不根据距离回调
     * @param listener       定位监听器，使用方必须实现此接口
     */
    public void requestLocationUpdates(String provider, long intervalMillis, int distanceMeters, ILocationChangeListener listener) {
        // A null looper makes the wrapper deliver on the main looper.
        requestLocationUpdates(provider, intervalMillis, distanceMeters, listener, null);
    }

    /**
     * 注册定位监听器，使用此定位方法，定位SDK会按照指定的参数进行持续定位，使用方按照指定的策略更新界面等<br>
     * 可指定执行定位回调的线程
     *
     * @param distanceMeters 位置变化时触发回调的距离间隔，不支持负数，0表示不根据距离回调
     * @param listener       定位监听器，使用方必须实现此接口
     * @param looper         执行方法的线程Looper
     */
    public void requestLocationUpdates(final String provider, final long intervalMillis, final int distanceMeters, final ILocationChangeListener listener,
                                       final Looper looper) {

        // 添加或删除listener都在LocateMainThread上执行
        LocateMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Registering again replaces the old wrapper. The old one is stopped and removed,
                // which can stop locators, before the new one is added.
                if (listenerMap.containsKey(listener)) {
                    removeListener(listener);
                    LogUtils.d("MtLocationManager update listener");
                } else {
                    LogUtils.d("MtLocationManager add new listener");
                }
                LocationListener locationListener = new LocationListener(context, provider, intervalMillis, distanceMeters, listener, looper);
                addListener(locationListener, listener);
                // Started after it is added, so the locators are already running when it begins
                // waiting for results.
                locationListener.start();
            }
        });
    }

    /**
     * Periodically writes app info to the log on the LocateMainThread looper. Each handled message
     * schedules the next one, and stop removes the pending message.
     */
    static class AppInfo {
        private static final int MSG_REPORT_APP_INFO = 0;

        ReportAppInfoHandler handler;

        public void start() {
            handler = new ReportAppInfoHandler(LocateMainThread.getInstance().getLooper());
            // The first report runs 10 * 1000 = 10,000 ms after start.
            handler.sendEmptyMessageDelayed(MSG_REPORT_APP_INFO, 10 * 1000);
        }

        public void stop() {
            handler.removeMessages(MSG_REPORT_APP_INFO);
        }

        private static class ReportAppInfoHandler extends Handler {

            public ReportAppInfoHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REPORT_APP_INFO:
                        if (!AppInfoProvider.isReportEnabled()) {
                            // While reporting is disabled, the check is retried every 30 * 60 *
                            // 1000 = 1,800,000 ms, which is 30 minutes.
                            this.sendEmptyMessageDelayed(MSG_REPORT_APP_INFO, 30 * 60 * 1000);
                            LogUtils.d(TAG + " ENABLE_REPORT_APP_INFO is false");
                            return;
                        }

                        JSONObject appInfo = null;
                        try {
                            appInfo = AppInfoProvider.getAppInfo();
                        } catch (Exception e) {
                            LogUtils.d(TAG + e.getMessage());
                        }
                        if (appInfo != null) {
                            Alog.writeTimed(TAG, appInfo.toString());
                        }

                        // getReportTime is treated as seconds and converted to milliseconds; for
                        // example, 600 becomes 600,000 ms.
                        this.sendEmptyMessageDelayed(MSG_REPORT_APP_INFO, AppInfoProvider.getReportTime() * 1000L);
                }
            }
        }
    }
}
