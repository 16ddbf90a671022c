/*
 * Performs the one-time startup of the SDK's supporting subsystems. It stores the network
 * requester and registers crash reporting, then initialises logging and schedules log upload,
 * schedules config updates, starts Megrez and initialises the collector. Each of these later steps
 * sits in its own try/catch, so a failure is logged and the remaining steps still run. A geohash
 * load is posted to run 10 seconds later. The initialized flag is set only at the very end, so if
 * an unguarded early step throws, a later call repeats the whole sequence.
 */
package com.meituan.mars.android.libmain;

import android.content.Context;

import com.meituan.mars.android.collector.CollectorModule;
import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.megrez.MegrezInit;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.provider.NetworkRequesterProvider;
import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.updater.MarsScheduleUpdater;
import com.meituan.mars.android.libmain.utils.CrashReporter;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class ModuleManager {
    /**
     * Guards against running init twice, but it is not synchronized.
     */
    private boolean initialized = false;

    /**
     * 外部调用，只初始化一次
     *
     * @param context
     * @param networkRequester
     */
    public void init(Context context, NetworkRequester networkRequester) {
        if (initialized) {
            return;
        }

        // Stored before anything else so that the subsystems initialised below can reach the
        // requester through NetworkRequesterProvider.
        NetworkRequesterProvider.setNetworkRequester(networkRequester);
        // 注册崩溃收集
        CrashReporter.init(context, networkRequester);

        try {
            //日志相关初始化调用
            Alog.init(context, networkRequester);
            // 启动日志上传定时
            Alog.scheduleUpload(0L);
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        try {
            MarsScheduleUpdater.getInstance().setNetworkRequester(networkRequester).scheduleUpdate(context);
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        try {
            ProcessInfoProvider processInfoProvider = ProcessInfoProvider.getInstance(context);
            MegrezInit.start(context, LocationUtils.isBuildConfigDebug(context));
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        try {
            CollectorModule.init(context, networkRequester);
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        // Scheduled last; the load itself runs later on LocateMainThread.
        scheduleGeoHashLoad(context);

        initialized = true;
    }

    public void release() {
    }

    /**
     * Defers the geohash load by 10 * 1000 = 10,000 ms so that it does not add work to startup.
     */
    private void scheduleGeoHashLoad(final Context context) {
        LocateMainThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationUtils.loadGeoHash(context);
            }
        }, 10 * 1000L);
    }

}
