/*
 * Adds start and stop calls tagged with a custom string to the base sampler.
 */
package com.meituan.metrics.sampler.fps;

import com.meituan.metrics.sampler.MetricsSampler;

/**
 * fps采样器，统计页面重要操作期间的fps值
 */
public interface MetricsFpsSampler extends MetricsSampler{
    void start(String customTag);
    void stop(String customTag);
}
