package com.sankuai.meituan.skyeye.library.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes each report that the rules allow, with the app, its version and the current screen, to
 * the log of the monitoring (on the worker thread once it runs).
 */
final class SkyeyeMonitorImpl implements ISkyeyeMonitor {

    @Override
    public void report(String module, String keyName1, String key2, Map values) {
        reportWithExtra(module, keyName1, key2, null, values);
    }

    @Override
    public void reportWithExtra(String module, String keyName1, String type, String extra, Map values) {
        if (!MonitorRuleDelegate.getInstance().allow(module, type, true)) {
            return;
        }
        final Map<String, Object> record = new HashMap<>();
        if (values != null) {
            record.putAll(values);
        }
        record.put("app", SkyeyeCenter.getAppName());
        record.put("version", SkyeyeUtils.getVersion(SkyeyeCenter.getContext()));
        record.put("page", SkyeyeCenter.getCurrentActivityName());
        final String line = module + "/" + keyName1 + "/" + type + (extra == null || extra.isEmpty() ? "" : " (" + extra + ")")
                + " " + record;
        Runnable write = () -> Log.i(SkyeyeCenter.TAG, line);
        TaskWorker.TaskWorkerImpl worker = TaskWorker.getInstance();
        if (worker.ready) {
            worker.post(write);
        } else {
            write.run();
        }
    }
}
