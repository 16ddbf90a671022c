/*
 * Static holder of app, device and Flutter module details used when building monitoring reports.
 * init must run first with a RouteConfigProvider and ModuleInfo, and every getter that reads
 * either of them calls assertPlatform, which throws IllegalStateException until then. OS version,
 * model, brand and platform name come from Build or a constant and need no init. The app version
 * name is looked up through the PackageManager and kept in a static field for later calls.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.sankuai.mtflutter.mt_flutter_route.config.RouteConfigProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.ModuleInfo;

public class AppProvider {
    private static RouteConfigProvider sConfigProvider;
    private static ModuleInfo sModuleInfo;
    private static String sVersionName;

    /**
     * Guard for the getters that read the stored provider or module info; an init call with a null
     * ModuleInfo also leaves this throwing.
     */
    private static void assertPlatform() {
        if (sConfigProvider == null || sModuleInfo == null) {
            throw new IllegalStateException("请初始化 RouteConfigProvider 后再进行日志上报");
        }
    }

    public static void init(RouteConfigProvider configProvider, ModuleInfo moduleInfo) {
        sConfigProvider = configProvider;
        sModuleInfo = moduleInfo;
        // Copies the host's debug flag into the monitoring library's static DEBUG switch; a null
        // configProvider fails here with NullPointerException.
        BaseMonitorService.DEBUG = sConfigProvider.isDebug();
    }

    public static int getAppId() {
        assertPlatform();
        return sConfigProvider.getAppId();
    }

    public static String getAppVersion() {
        assertPlatform();
        return getAppVersionName(getAppContext());
    }

    public static Context getAppContext() {
        assertPlatform();
        return sConfigProvider.getApplicationContext();
    }

    public static String getUuid() {
        assertPlatform();
        return sConfigProvider.getUuid();
    }

    public static String getFlutterEngineVersion() {
        assertPlatform();
        return sModuleInfo.engineVersion;
    }

    public static String getFlutterModuleVersion() {
        assertPlatform();
        return sModuleInfo.moduleVersion;
    }

    public static String getFlutterModuleName() {
        assertPlatform();
        return sModuleInfo.moduleName;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the cached name when it is non-empty, otherwise queries the package info. A failed
     * lookup prints the stack trace and returns an empty string, and because a null or empty name
     * is not treated as cached, the next call tries again. Unlike the getters above it does not
     * check that init has run.
     */
    public static String getAppVersionName(Context context) {
        if (!TextUtils.isEmpty(sVersionName)) {
            return sVersionName;
        }
        try {
            sVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sVersionName == null ? "" : sVersionName;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsPlatformName() {
        return "Android";
    }
}
