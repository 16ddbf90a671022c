/*
 * Keeps one MetricsSpeedMeterTask per task id in a shared map, creating it on first use, adding
 * laps or durations, and reporting it on demand. Every map access holds the lock on the map
 * itself. reportTask removes the entry before reporting, so createNewTask("home"),
 * recordStep("home", "list") and reportTask("home") report one task with one lap, and a later
 * recordStep("home", ...) starts a fresh task. Trace events skip the map and go straight to the
 * sniffer.
 */
package com.sankuai.plugin.fluttermetricsplugin;

import android.text.TextUtils;

import com.meituan.android.common.sniffer.SnifferProxy;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;

import java.util.HashMap;

public class MetricsTaskManager {

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs class
     * initialisation once under its own lock, so exactly one manager exists.
     */
    private static final class Holder {
        private static final MetricsTaskManager instance = new MetricsTaskManager();
    }

    public static MetricsTaskManager getInstance() {
        return Holder.instance;
    }

    private MetricsTaskManager() {
    }

    private final HashMap<String, MetricsSpeedMeterTask> tasks = new HashMap<>();

    public void recordStep(String taskId, String stepPage) {
        // TextUtils.isEmpty is true for both null and "", so such ids are ignored without creating
        // a task.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        MetricsSpeedMeterTask task = getOrCreateTask(taskId);
        task.markLap(stepPage);
    }

    public void recordDuration(String taskId, String stepPage, long durationTimestamp) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        MetricsSpeedMeterTask task = getOrCreateTask(taskId);
        task.recordDuration(stepPage, durationTimestamp);
    }

    /**
     * If the ID already exists, that task is reused whichever method made it.
     */
    public void recordStepOnNewTask(String taskId, String stepPage) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        MetricsSpeedMeterTask task = getOrCreateNewTask(taskId);
        task.markLap(stepPage);
    }

    private MetricsSpeedMeterTask getOrCreateTask(String taskId) {
        synchronized (tasks) {
            MetricsSpeedMeterTask task = tasks.get(taskId);
            if (task == null) {
                task = MetricsSpeedMeterTask.forCustom(taskId);
                tasks.put(taskId, task);
            }
            return task;
        }
    }

    /**
     * Unlike the record methods, no empty-id check is made here.
     */
    public void createTask(String taskId) {
        getOrCreateTask(taskId);
    }

    public void createNewTask(String taskId) {
        getOrCreateNewTask(taskId);
    }

    private MetricsSpeedMeterTask getOrCreateNewTask(String taskId){
        synchronized (tasks) {
            MetricsSpeedMeterTask task = tasks.get(taskId);
            if (task == null) {
                task = MetricsSpeedMeterTask.forCustom(taskId);
                tasks.put(taskId, task);
            }
            return task;
        }
    }

    public void reportTask(String taskId) {
        // A null or unknown id returns quietly; because the entry is removed before report runs,
        // reportTask reports a given entry at most once.
        synchronized (tasks) {
            MetricsSpeedMeterTask task = tasks.get(taskId);
            if (task == null) {
                return;
            }
            tasks.remove(taskId);
            task.report();
        }
    }

    public void traceEvent(String bid, String lab, String val){
        SnifferProxy.getSniffer().normal(bid, lab, val);
    }
}
