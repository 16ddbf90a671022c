/*
 * Holds the SDK's process-wide static state and is the entry point for reporting. init stores the
 * app name, the Application and the data provider, registers an activity tracker, initializes Horn
 * and starts the worker thread. getContext and getAppName return null until init runs. report and
 * reportWithExtra forward to a monitor that is created on first use. The tracker remembers the
 * last created or resumed activity, skipping one loading activity class, and
 * getCurrentActivityName and isLoadingArbiter read from it.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;

import java.util.Map;

/**
 * 入口代理类
 */
public final class SkyeyeCenter {

    // debug开关
    public static boolean debug;
    // 打印前缀
    public static final String TAG = "Bussiness-Monitor";
    // 监控实体类
    private static ISkyeyeMonitor monitor;
    // 公共信息数据回调
    private static ISkyeyeMonitorDataProvider dataProvider;
    private static String appName;
    // 应用上下文
    private static Application application;
    // 当前Activity监听
    private static ActivityLifeCycleMonitor lifeCycleMonitor;


    private SkyeyeCenter() {

    }

    public static void setDebug(boolean debug) {
        SkyeyeCenter.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * 初始化数据
     * @param appName 当前应用名称
     */
    public static void init(Context context, String appName, ISkyeyeMonitorDataProvider skyeyeMonitorDataProvider) {
        // A null context fails before any state is changed.
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        SkyeyeCenter.appName = appName;
        // Any other context is replaced by its application context, so no Activity is held in a
        // static field.
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }
        dataProvider = skyeyeMonitorDataProvider;
        // Each init call registers a new tracker; an earlier tracker stays registered with the
        // Application but is no longer read.
        lifeCycleMonitor = new ActivityLifeCycleMonitor(application);
        Horn.init(context);
        // This only starts the thread; the handler is created on the next TaskWorker.getInstance
        // call.
        TaskWorker.getInstance().start();
    }

    public static ISkyeyeMonitor getMonitor() {
        if (monitor == null) {
            synchronized (SkyeyeCenter.class) {
                if (monitor == null) {
                    monitor = new SkyeyeMonitorImpl();
                }
            }
        }
        return monitor;
    }

    public static ISkyeyeMonitorDataProvider getDataProvider() {
        return dataProvider;
    }

    public static void report(String module, String keyName1, String key2, Map values) {
        getMonitor().report(module, keyName1, key2, values);
    }

    public static void reportWithExtra(String module, String keyName1, String key2, String extra, Map values) {
        getMonitor().reportWithExtra(module, keyName1, key2, extra, values);
    }

    static String getAppName() {
        return appName;
    }

    static Context getContext() {
        return application;
    }

    /**
     * 当前Activity名称，未知时返回NONE
     */
    public static synchronized String getCurrentActivityName() {
        // NONE is returned before init and until an activity other than the loading one has been
        // created or resumed.
        if (lifeCycleMonitor == null || lifeCycleMonitor.getActivityName() == null) {
            return "NONE";
        } else {
            return lifeCycleMonitor.getActivityName();
        }
    }

    public static synchronized boolean isLoadingArbiter() {
        if (lifeCycleMonitor != null) {
            return lifeCycleMonitor.isArbiterLoading();
        }
        return false;
    }

    /**
     * Example: activity A resumed, then the loading activity resumed, leaves name A and loading
     * true; B resumed next gives name B and loading false.
     */
    static class ActivityLifeCycleMonitor {

        private String currentActivityName;

        private boolean arbiterLoading;

        ActivityLifeCycleMonitor(Application context) {
            context.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // The loading activity only sets the flag, so the name keeps the previous
                    // activity.
                    if (!TextUtils.equals("com.sankuai.meituan.router.ArbiterLoadingActivity", activity.getClass().getName())) {
                        currentActivityName = activity.getClass().getName();
                        arbiterLoading = false;
                    } else {
                        arbiterLoading = true;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (!TextUtils.equals("com.sankuai.meituan.router.ArbiterLoadingActivity", activity.getClass().getName())) {
                        currentActivityName = activity.getClass().getName();
                        arbiterLoading = false;
                    } else {
                        arbiterLoading = true;
                    }
                }
            });
        }

        String getActivityName() {
            return currentActivityName;
        }

        public boolean isArbiterLoading() {
            return arbiterLoading;
        }
    }


}
