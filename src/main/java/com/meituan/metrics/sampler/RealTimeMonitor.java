/*
 * Callbacks for a monitor that is started, receives values, and is warned or alarmed with a
 * threshold.
 */
package com.meituan.metrics.sampler;

/**
 * Description: 监控检测
 */
public interface RealTimeMonitor {

    void start();

    void onValueChanged(double value);

    void onWarning(double threshold);

    void onAlarm(double threshold);
}
