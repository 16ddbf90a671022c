/*
 * Keeps a process-wide registry of running TimeMeasureTask objects keyed by a string tag, so
 * separate call sites can time one step through that tag. Calls go setTag, reportStartStep,
 * reportEndStep and then submitReport, which removes the task before sending it; any call with an
 * unregistered tag returns without effect.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class MonitorTaskManager {
    private final ConcurrentHashMap<String, TimeMeasureTask> mTaskMap;
    private static volatile MonitorTaskManager sInstance;

    private MonitorTaskManager() {
        mTaskMap = new ConcurrentHashMap<>();
    }

    public static MonitorTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (MonitorTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorTaskManager();
                }
            }
        }
        return sInstance;
    }

    public void setTag(String taskTag, TimeMeasureTask task) {
        // ConcurrentHashMap.contains tests values, so a task already stored under some tag is not
        // stored again, while a different task under a taken tag replaces the old one.
        if (!mTaskMap.contains(task)) {
            mTaskMap.put(taskTag, task);
        }
    }

    public void reportStartStep(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        Logger.log("MTFlutterMonitor", "reportStartStep taskTag = " + taskTag);
        mTaskMap.get(taskTag).reportStartStep();
    }

    public void reportEndStep(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        Logger.log("MTFlutterMonitor", "reportEndStep taskTag = " + taskTag + "time = " + System.currentTimeMillis());
        mTaskMap.get(taskTag).reportEndStep();
    }

    public void submitReport(String taskTag) {
        if (!mTaskMap.containsKey(taskTag))
            return;

        // If another thread removed the tag after the check, remove gives null, so the task is
        // sent only once.
        TimeMeasureTask task = mTaskMap.remove(taskTag);
        if (task == null)
            return;
        Logger.log("MTFlutterMonitor","report taskTag = " + taskTag);
        task.submitReport();
    }
}
