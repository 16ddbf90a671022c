package com.meituan.metrics.traffic;

/**
 * Sees each request that the traffic monitor records.
 */
public interface MetricsNetworkInterceptor {
    void onTrafficRecord(TrafficRecord trafficRecord);
}
