/*
 * Measures time elapsed from a start reference for app startup (type 1), a page (2) or a custom
 * task (3), and keeps named laps. Factory methods choose the type, id and start time. markLap,
 * markLapWithin and recordDuration add laps until stop or report is called. report runs once; if
 * the remote config enables the type, it records a "total" SpeedMeterEvent plus one event per lap.
 */
package com.meituan.metrics.speedmeter;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;

import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.util.TimeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 测速任务
 */
public class MetricsSpeedMeterTask {
    private final long startTime; // 测速以这个时间为参考
    private final int meterType; // 区别是页面(2)/自定义(3)/应用启动(1)
    private final String taskId; // 自定义的名称，页面的类名
    /**
     * Keyed by lap id, so marking the same id again overwrites its earlier cost.
     */
    private final Map<String, Long> costs = new ConcurrentHashMap<>(10); // markLap打点记录的耗时
    /**
     * Holds the cost of the most recently recorded lap, not a sum: laps of 120 and 300 ms leave
     * 300.
     */
    private long totalCost;
    private boolean stopped;

    private MetricsSpeedMeterTask(int meterType, String taskId) {
        // Factories that take no timestamp use the current elapsed time as the start.
        this(meterType, taskId, TimeUtil.elapsedTimeMillis());
    }

    public static MetricsSpeedMeterTask forAppStartup() {
        // Startup is the only type that is allowed a null id.
        return new MetricsSpeedMeterTask(1, null, TimeUtil.processStartTime());
    }

    public static MetricsSpeedMeterTask forActivity(Activity activity) {
        return forObject(activity);
    }

    public static MetricsSpeedMeterTask forActivity(Activity activity, long timestamp) {
        return new MetricsSpeedMeterTask(2, activity.getClass().getName(), timestamp);
    }

    public static MetricsSpeedMeterTask forFragment(Fragment fragment) {
        return forObject(fragment);
    }

    public static MetricsSpeedMeterTask forFragment(Fragment fragment, long timestamp) {
        return new MetricsSpeedMeterTask(2, fragment.getClass().getName(), timestamp);
    }

    public static MetricsSpeedMeterTask forFragment(android.support.v4.app.Fragment fragment) {
        return forObject(fragment);
    }

    public static MetricsSpeedMeterTask forFragment(android.support.v4.app.Fragment fragment, long timestamp) {
        return new MetricsSpeedMeterTask(2, fragment.getClass().getName(), timestamp);
    }

    private static MetricsSpeedMeterTask forObject(Object object) {
        return forPage(object.getClass().getName());
    }

    public static MetricsSpeedMeterTask forCustom(String customName) {
        return new MetricsSpeedMeterTask(3, customName);
    }

    public static MetricsSpeedMeterTask forPage(String pageName, long timestamp) {
        return new MetricsSpeedMeterTask(2, pageName, timestamp);
    }

    public static MetricsSpeedMeterTask forPage(String pageName) {
        return new MetricsSpeedMeterTask(2, pageName);
    }

    public static MetricsSpeedMeterTask forCustom(String customName, long timestamp) {
        return new MetricsSpeedMeterTask(3, customName, timestamp);
    }

    MetricsSpeedMeterTask(int meterType, String taskId, long startTime) {
        this.meterType = meterType;
        this.startTime = startTime;
        this.taskId = taskId;
        // A null or empty name fails at construction for any type other than startup.
        if (meterType != 1 && TextUtils.isEmpty(taskId)) {
            throw new IllegalArgumentException("meterTaskId不能为空，页面和自定义测速必须指定名称");
        }
    }

    private void recordCost(String id, long costTime) {
        // A negative cost, such as a start time later than now, stops the task. After that, no
        // more laps are kept and report does nothing.
        if (costTime < 0) {
            stop();
            return;
        }
        costs.put(id, costTime);
        totalCost = costTime;
    }

    public void stop() {
        stopped = true;
    }

    public MetricsSpeedMeterTask markLap(String lapId) {
        if (!stopped) {
            // With a start time of zero or below, laps are skipped without any error.
            if (startTime > 0) {
                recordCost(lapId, TimeUtil.elapsedTimeMillis() - startTime);
            }
        }
        return this;
    }

    /**
     * A lap whose cost the caller measured itself.
     */
    public MetricsSpeedMeterTask recordDuration(String lapId, long cost) {
        // Unlike markLap, this does not check startTime, because the cost comes straight from the
        // caller.
        if (!stopped) {
            recordCost(lapId, cost);
        }
        return this;
    }

    public MetricsSpeedMeterTask markLapWithin(String lapId, long timeThreshold) {
        if (!stopped) {
            if (startTime > 0) {
                long costTime = TimeUtil.elapsedTimeMillis() - startTime;
                // Laps at or beyond the threshold are dropped without stopping the task. For
                // example, a cost of 5000 with a threshold of 3000 records nothing.
                if (costTime < timeThreshold) {
                    recordCost(lapId, costTime);
                }

            }
        }
        return this;
    }

    public void report() {
        if (!stopped) {
            // This is set before the config check, so report takes effect only once even when the
            // type is disabled or the config is missing.
            stopped = true;
            MetricsRemoteConfig metricsRemoteConfig = MetricsRemoteConfigManager.getInstance().getConfig();
            // If there is no remote config, nothing is recorded, and the task is still marked
            // stopped.
            if (metricsRemoteConfig != null) {
                // Each type checks its own switch; a meterType outside 1 to 3 is never filtered
                // here.
                if (meterType == 2 ? !metricsRemoteConfig.isLoadPageEnable() :
                        meterType == 3 ? !metricsRemoteConfig.isLoadCustom()
                                : meterType == 1 && !metricsRemoteConfig.isAppStartupTimerEnabled()) {
                    return;
                }

                if (startTime > 0) {
                    MetricsCacheManager manager = MetricsCacheManager.getInstance();
                    // If no lap was recorded, the total event carries 0.
                    manager.record(new SpeedMeterEvent("total", totalCost, meterType, taskId));
                    for (String key : costs.keySet()) {
                        manager.record(new SpeedMeterEvent(key, costs.get(key), meterType, taskId));
                    }
                }

            }
        }
    }

}
