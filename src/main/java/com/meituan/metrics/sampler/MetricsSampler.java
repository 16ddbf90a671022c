/*
 * Contract for a sampler that is started, follows activity resume and pause, and exposes a numeric
 * value.
 */
package com.meituan.metrics.sampler;

import android.app.Activity;

/**
 * Description: Sampler的接口
 */

public interface MetricsSampler {

    double getValue();

    void start();

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
