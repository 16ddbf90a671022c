/*
 * Sends accepted Dart exceptions on a cached background pool. Each one produces two things: a
 * count metric tagged "channel/page", and a detailed log event built from device options,
 * exception fields, flap and custom user info, and recent route records. It also keeps the app's
 * foreground state and a bounded newest-first list of route records, both written by the monitor
 * and read on pool threads. Device values such as resolution, carrier code, uuid and app version
 * are looked up lazily and cached once non-empty.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.NetworkUtils;
import com.sankuai.mtflutter.mt_flutter_route.config.RouteConfigProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.ModuleInfo;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.MeasureTask;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.reporters.MtFlutterReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 异常上报
 */
class DartExceptionReporter {

    /**
     * Report building runs here so device lookups and logging stay off the thread that delivered
     * the exception.
     */
    private final ExecutorService threadPool = Jarvis.newCachedThreadPool("dart_exception_reporter");

    private final RouteConfigProvider configProvider;

    private final ModuleInfo moduleInfo;

    DartExceptionReporter(@NonNull RouteConfigProvider configProvider, @NonNull ModuleInfo moduleInfo) {
        this.configProvider = configProvider;
        this.moduleInfo = moduleInfo;
    }

    // app前后台状态
    private static final String ON_FOREGROUND = "onForeground";
    private static final String ON_BACKGROUND = "onBackground";
    /**
     * Volatile because the monitor writes it from its callers while pool threads read it when
     * building options; it starts as foreground.
     */
    private volatile String appState = ON_FOREGROUND;

    // 访问路径栈，用来定位用户浏览的轨迹
    private static final int routeEventSizeLimit = 10;
    private static final int routeEventLogSizeLimit = 150;
    /**
     * Newest record sits at index 0; the list holds at most routeEventSizeLimit records, each at
     * most routeEventLogSizeLimit characters plus "...".
     */
    private final List<String> routeEvents = new ArrayList<>(routeEventSizeLimit);

    void onForeground() {
        appState = ON_FOREGROUND;
    }

    void onBackground() {
        appState = ON_BACKGROUND;
    }

    /**
     * 发送Babel埋点和Cat监控
     */
    void sendReport(@NonNull final DartExceptionInfo exception, @NonNull final String pageName,
            @Nullable final String pageModule) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String channel = pageModule;
                    // An empty page channel falls back to the module name, so module "foo" and
                    // page "home" give the metric tag "foo/home".
                    if (TextUtils.isEmpty(pageModule)) {
                        channel = moduleInfo.moduleName;
                    }
                    reportToCat(String.format("%s/%s", channel, pageName));
                    reportToMetrics(exception, pageName);
                } catch (OutOfMemoryError memoryError) {
                    Logger.log(memoryError);
                }
            }
        });
    }

    /**
     * 遥猫上报
     */
    private void reportToCat(String page) {
        // Cat 监控
        MeasureTask reportTask = (new MeasureTask.Builder())
                .setValues("MTFDartException", Collections.singletonList(1f)).build();
        // Each exception adds a single value of 1 under MTFDartException, so the tag splits the
        // count per channel and page.
        reportTask.setCustomerTags("pageName", page);
        MtFlutterReporter.getInstance().report(reportTask);
    }

    /**
     * Babel埋点
     */
    private void reportToMetrics(DartExceptionInfo exception, String page) {
        // getCommonOptions returns a fresh map on every call, so adding exception fields here
        // cannot leak into other reports.
        Map<String, Object> commonOptions = getCommonOptions();
        if (!TextUtils.isEmpty(exception.libraryName)) {
            commonOptions.put("exceptionType", exception.libraryName);
        }
        commonOptions.put("message", exception.message);
        commonOptions.put("hash", exception.message);
        commonOptions.put("lastPage", page);
        // Package name takes priority over flap module, and the key is always present, as an empty
        // string when both are empty.
        String optionalChannel =
                !TextUtils.isEmpty(exception.packageName) ? exception.packageName : exception.getFlapModule();
        commonOptions.put("optional_channel", !TextUtils.isEmpty(optionalChannel) ? optionalChannel : "");

        Map<String, Object> userInfo = new HashMap<>();
        if (exception.userInfo != null) {
            userInfo.putAll(exception.userInfo);
        }
        // Custom options are merged after the exception's own user info, so they overwrite entries
        // with the same key such as flapId.
        Map<String, Object> customOptions = configProvider.getCustomOptions();
        if (customOptions != null) {
            userInfo.putAll(customOptions);
        }

        // Records are joined newest first, each followed by a newline; with no records the key is
        // left out.
        String routeEvents = collectRouteEvents();
        if (!TextUtils.isEmpty(routeEvents)) {
            userInfo.put("routeEvents", routeEvents);
        }
        // The whole user info map is sent as one JSON string rather than as nested options.
        commonOptions.put("userInfo", new JSONObject(userInfo).toString());

        // The full error and stack trace travel as the log body, while the options carry the
        // parsed fields.
        String errorContent = exception.error + "\n" + exception.stackTrace;
        Log log = new Log.Builder(errorContent).reportChannel("fe_perf_babel_public").tag("fmp")
                .optional(commonOptions).build();
        Babel.logRT(log);
    }

    /**
     * 收集参数
     */
    @NonNull
    private Map<String, Object> getCommonOptions() {
        Map<String, Object> options = new HashMap<>();

        Context context = configProvider.getApplicationContext();
        options.put("project", configProvider.getPerfAppName());
        options.put("platform", "Android");
        options.put("os", "Android");
        options.put("osVersion", Build.VERSION.RELEASE);
        options.put("deviceMarketingName", Build.BRAND);
        options.put("deviceModel", Build.MODEL);
        options.put("deviceManufacturer", Build.MANUFACTURER);
        options.put("deviceLevel", DeviceUtil.getDeviceLevel(context).toString());
        options.put("resolution", getScreenMetrics(context));
        // carrier and mccmnc carry the same cached value, as do uuid and deviceId and occurTime
        // and uploadTime.
        options.put("carrier", getMccmnc(context));
        options.put("net", getNetworkType(context));
        options.put("mccmnc", getMccmnc(context));
        options.put("uuid", getUuid());
        options.put("deviceId", getUuid());
        options.put("appState", appState);
        options.put("appVersion", getAppVersion(context));
        options.put("module", moduleInfo.moduleName);
        options.put("moduleVersion", moduleInfo.moduleVersion);

        String userId = configProvider.getUserId();
        // Both userId keys are added only for a non-null id.
        if (userId != null) {
            options.put("userId", userId);
            options.put("optional_userID", userId);
        }

        String formattedTime = TimeUtil.formatDateTime(System.currentTimeMillis());
        options.put("occurTime", formattedTime);
        options.put("uploadTime", formattedTime);

        options.put("lastPageTrack", UserActionsProvider.getInstance().getActions(true));

        // A new random guid on every report gives each event a distinct id, even when the message
        // hash repeats.
        options.put("guid", UUID.randomUUID().toString());
        return options;
    }

    /**
     * 获取网络类型
     */
    private String getNetworkType(Context context) {
        int network = NetworkUtils.getNetworkType(context);
        // Network codes -1 to 5 map to fixed labels, and any other code gets the default label.
        switch (network) {
            case -1:
                return "\u65e0";
            case 0:
                return "Wi-Fi";
            case 1:
                return "wap";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            case 5:
                return "5G";
            default:
                return "未知";
        }
    }

    // 屏幕分辨率
    private String screenSize;

    /**
     * 获取屏幕meta字符串信息
     */
    private String getScreenMetrics(Context context) {
        // Measured once and cached, so a 1080 by 2340 display yields "1080*2340" for every later
        // report, whatever the orientation.
        if (TextUtils.isEmpty(screenSize)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenSize = metrics.widthPixels + "*" + metrics.heightPixels;
        }
        return screenSize;
    }

    // 运营商编号
    private String mccmnc;

    /**
     * 获取运营商编号
     */
    @SuppressLint("DefaultLocale")
    private String getMccmnc(Context context) {
        if (TextUtils.isEmpty(mccmnc)) {
            try {
                Configuration configuration = context.getResources().getConfiguration();
                int mcc = configuration.mcc;
                int mnc = configuration.mnc;
                // Only a non-zero mcc with an mnc other than 65535 is kept. Values are
                // zero-padded, so mcc 460 and mnc 1 give "46001"; otherwise the cache stays empty
                // and the lookup is retried on the next report.
                if (mcc != 0 && mnc != 65535) {
                    mccmnc = String.format("%03d", mcc) + String.format("%02d", mnc);
                }
            } catch (Throwable t) {
                Logger.log(t);
            }
        }

        return mccmnc == null ? "" : mccmnc;
    }

    private String uuid;

    private String getUuid() {
        // A null or empty provider value is not cached, so the provider is asked again on the next
        // report.
        if (TextUtils.isEmpty(uuid)) {
            uuid = configProvider.getUuid();
        }

        return uuid == null ? "" : uuid;
    }

    private String appVersion;

    /**
     * 获取APP版本号
     */
    private String getAppVersion(Context context) {
        // A failed lookup leaves the cache empty, returns "", and is retried on the next report.
        if (TextUtils.isEmpty(appVersion)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
                appVersion = info.versionName;
            } catch (Throwable t) {
                Logger.log(t);
            }
        }

        return appVersion == null ? "" : appVersion;
    }

    /**
     * 埋点页面访问信息
     */
    synchronized void logRouteEvent(String record) {
        // Removing the last element drops the oldest record before inserting, keeping the list at
        // ten or fewer.
        if (routeEvents.size() >= routeEventSizeLimit) {
            routeEvents.remove(routeEvents.size() - 1);
        }

        // A 200-character record is cut to its first 150 characters followed by "...".
        if (record.length() > routeEventLogSizeLimit) {
            record = record.substring(0, routeEventLogSizeLimit) + "...";
        }

        routeEvents.add(0, record);
    }

    /**
     * 收集trace
     */
    private synchronized String collectRouteEvents() {
        StringBuilder builder = new StringBuilder();
        for (String event : routeEvents) {
            builder.append(event);
            builder.append("\n");
        }
        return builder.toString();
    }
}
