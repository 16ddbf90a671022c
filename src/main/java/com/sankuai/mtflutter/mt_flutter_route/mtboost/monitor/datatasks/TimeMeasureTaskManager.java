/*
 * Holds a process-wide, thread-safe map from tag to TimeMeasureTask, so that the start, end and
 * submit of one timing can come from different places. Callers register with setTaskTag, mark
 * reportStartStep and reportEndStep, then call submitReport, which takes the task out of the map
 * so that a tag is reported once; unknown tags are ignored.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class TimeMeasureTaskManager {
    private final ConcurrentHashMap<String, TimeMeasureTask> mTaskMap;
    private static volatile TimeMeasureTaskManager sInstance;

    private TimeMeasureTaskManager() {
        mTaskMap = new ConcurrentHashMap<>();
    }

    public static TimeMeasureTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (TimeMeasureTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new TimeMeasureTaskManager();
                }
            }
        }
        return sInstance;
    }

    public void setTaskTag(String taskTag, TimeMeasureTask task) {
        // contains on a ConcurrentHashMap looks at values, so the same task is never filed under a
        // second tag, and a different task under a used tag replaces the first.
        if (!mTaskMap.contains(task)) {
            mTaskMap.put(taskTag, task);
        }
    }

    public void reportStartStep(String taskTag) {
        if (!mTaskMap.containsKey(taskTag)) {
            return;
        }
        Logger.log("reportStartStep taskTag = " + taskTag);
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

        TimeMeasureTask task = mTaskMap.remove(taskTag);
        if (task == null)
            return;
        Logger.log("MTFlutterMonitor", "report taskTag = " + taskTag);
        task.submitReport();
    }
}
