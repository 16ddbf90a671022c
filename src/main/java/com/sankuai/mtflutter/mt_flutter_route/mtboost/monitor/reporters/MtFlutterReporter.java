/*
 * Turns a MeasureTask into one MetricMonitorService send. newService creates a service for the app
 * and tags it with app, OS and device details, plus Flutter engine and module details when
 * present, then adds the task's own tags. report adds each value list by metric name and sends
 * them. In debug configuration it also logs every value and tag after the send.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.reporters;

import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitorService;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.AppProvider;
import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.MeasureTask;

import java.util.List;
import java.util.Map;

public class MtFlutterReporter {
    public static MtFlutterReporter sInstance;

    private MtFlutterReporter() {
    }

    /**
     * The method itself is synchronized, so the inner block is never contended and the instance is
     * created on the first call.
     */
    public static synchronized MtFlutterReporter getInstance() {
        if (sInstance == null) {
            synchronized (MtFlutterReporter.class) {
                sInstance = new MtFlutterReporter();
            }
        }
        return sInstance;
    }

    public MetricMonitorService newService(Map<String, String> customerTagMap) {
        MetricMonitorService service = new MetricMonitorService(AppProvider.getAppId(), AppProvider.getAppContext(), AppProvider.getUuid());
        service.addTag("appVersion", AppProvider.getAppVersion());
        service.addTag("platform", AppProvider.getOsPlatformName());
        service.addTag("osVersion", AppProvider.getOsVersion());
        service.addTag("deviceBrand", AppProvider.getDeviceBrand());
        service.addTag("deviceModel", AppProvider.getSystemModel());

        String flutterEngineVersion = AppProvider.getFlutterEngineVersion();
        // Null or empty versions and names are left off rather than tagged with a blank.
        if (!TextUtils.isEmpty(flutterEngineVersion)) {
            service.addTag("flutterVersion", flutterEngineVersion);
        }

        String flutterModuleVersion = AppProvider.getFlutterModuleVersion();
        if (!TextUtils.isEmpty(flutterModuleVersion)) {
            service.addTag("moduleVersion", flutterModuleVersion);
        }

        String flutterModuleName = AppProvider.getFlutterModuleName();
        if (!TextUtils.isEmpty(flutterModuleName)) {
            service.addTag("moduleName", flutterModuleName);
        }

        // Task tags are added after the standard ones, and a task tag with an empty value is
        // skipped, so {page=home, from=} adds only page.
        if (customerTagMap.size() > 0) {
            for (Map.Entry<String, String> tagMapEntrySet : customerTagMap.entrySet()) {
                if (!TextUtils.isEmpty(tagMapEntrySet.getValue())) {
                    service.addTag(tagMapEntrySet.getKey(), tagMapEntrySet.getValue());
                }
            }
        }
        return service;
    }

    public void report(MeasureTask task) {
        MetricMonitorService newService = newService(task.getCustomerTags());
        Map<String, List<Float>> values = task.getValues();
        // The service is already built at this point; a null or empty value map returns before
        // anything is sent.
        if (values == null || values.size() <= 0)
            return;

        for (Map.Entry<String, List<Float>> valueEntry : values.entrySet()) {
            newService.addValues(valueEntry.getKey(), valueEntry.getValue());
        }
        // A single send carries every metric of the task under the same tag set.
        newService.send();

        if (RouteManager.getInstance().getConfig().isDebug()) {
            for (Map.Entry<String, List<Float>> valueEntry : values.entrySet()) {
                Logger.log("MTFlutterMonitor", "report: " + valueEntry.getKey() + " = " + valueEntry.getValue());
            }
            for (Map.Entry<String, String> tagMapEntrySet : task.getCustomerTags().entrySet()) {
                Logger.log("MTFlutterMonitor", "tag: " + tagMapEntrySet.getKey() + " = " + tagMapEntrySet.getValue());
            }
        }
    }
}
