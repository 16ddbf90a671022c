/*
 * A lazily created singleton that registers itself for activity lifecycle callbacks when it is
 * first built. It passes each resume and pause on to the cpu and memory samplers. Only the first
 * startSample schedules the repeating task. After that, startSample and stopSample just flip the
 * sampling flag that the task checks on every tick, so the task keeps running while sampling is
 * stopped.
 */
package com.meituan.metrics.sampler;

import android.app.Activity;

import com.meituan.metrics.lifecycle.MetricsActivityLifecycleCallback;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.sampler.cpu.MetricsCpuSampler;
import com.meituan.metrics.sampler.memory.MetricsMemorySampler;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.util.Arrays;
import java.util.List;

/**
 * Runs the cpu and memory samplers once a second on the worker thread while sampling is on, and
 * tells them when a page resumes or pauses.
 */
public class MetricSampleManager implements MetricsActivityLifecycleCallback {
    private static final long SAMPLE_INTERVAL_MILLIS = 1000;
    private static MetricSampleManager instance;

    private final List<MetricsSampler> samplers = Arrays.<MetricsSampler>asList(new MetricsCpuSampler(), new MetricsMemorySampler());
    /**
     * This field is volatile because the repeating task reads it on the worker thread while the
     * unsynchronized stopSample writes it from any thread.
     */
    private volatile boolean sampling;
    /**
     * Guarded by the synchronized startSample. Once true it is never reset, so at most one
     * repeating task is ever scheduled.
     */
    private boolean scheduled;

    private MetricSampleManager() {
        MetricsActivityLifecycleManager.getInstance().addLifecycleCallback(this);
    }

    public static synchronized MetricSampleManager getInstance() {
        if (instance == null) {
            instance = new MetricSampleManager();
        }
        return instance;
    }

    public synchronized void startSample() {
        sampling = true;
        if (!scheduled) {
            scheduled = true;
            ThreadManager.getInstance().postRepeating(new Task() {
                @Override
                public void execute() {
                    if (sampling) {
                        // Each tick calls start on every sampler in list order: cpu first, then
                        // memory.
                        for (MetricsSampler sampler : samplers) {
                            sampler.start();
                        }
                    }
                }
            }, 0, SAMPLE_INTERVAL_MILLIS);
        }
    }

    public void stopSample() {
        sampling = false;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause reach the samplers even while sampling is off.
        for (MetricsSampler sampler : samplers) {
            sampler.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (MetricsSampler sampler : samplers) {
            sampler.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
