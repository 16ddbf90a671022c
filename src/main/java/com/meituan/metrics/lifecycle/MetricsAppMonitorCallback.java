/*
 * Listener for app-wide foreground and background transitions reported by the lifecycle manager.
 */
package com.meituan.metrics.lifecycle;

//应用生命周期监听回调
public interface MetricsAppMonitorCallback {
    void onForeground();

    void onBackground();
}
