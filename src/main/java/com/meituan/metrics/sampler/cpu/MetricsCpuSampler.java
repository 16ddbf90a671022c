/*
 * Samples CPU usage on each start() call and adds it to a CpuEvent for the page on screen.
 * onActivityResumed creates the event only when the page's config enables CPU monitoring, and
 * start() samples only while an event exists. onActivityPaused hands the event to the cache and
 * clears it. A negative reading or a FileNotFoundException sets disabled, which nothing here
 * resets, so sampling stops for the sampler's lifetime.
 */
package com.meituan.metrics.sampler.cpu;

import android.app.Activity;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsLocalSwitchConfigManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.sampler.MetricsSampler;
import com.meituan.metrics.util.AppUtils;

import java.io.FileNotFoundException;

/**
 * cpu采样器
 */

public class MetricsCpuSampler implements MetricsSampler {
    //记录上次的采样值
    private double lastUsage;
    //上报的值
    private CpuEvent event;

    private boolean disabled = false;
    private ICpuUsageProvider provider;

    public MetricsCpuSampler() {
        this.provider = CpuUsageProviderFactory.create();
    }

    @Override
    public void start() {
        if (disabled || event == null) {
            return;
        }
        try {
            double usage = provider.getUsage();
            if (usage < 0) {
                //cpu failed
                disabled = true;
                return;
            }
            lastUsage = usage;

            if (event != null) {
                event.addSample(lastUsage);
            }

        } catch (Throwable e) {
            if (e instanceof FileNotFoundException) {
                disabled = true;
            }
            // Other errors are reported but leave sampling on, so the next start() tries again.
            Metrics.reportException(e, 1, "metrics_cpu_sampler", false);
        }
    }

    @Override
    public void onActivityResumed(Activity resumedActivity) {
        //关闭该页面的cpu监控
        if (!MetricsLocalSwitchConfigManager.getInstance().getPageConfig(AppUtils.getPageName(resumedActivity)).isCpuEnabled()) {
            // No event is created here, so start() skips while this page is shown.
            lastUsage = 0;
            return;
        }

        event = new CpuEvent(AppUtils.resolvePageName(resumedActivity, MetricsActivityLifecycleManager.currentPage));
    }

    @Override
    public double getValue() {
        return lastUsage;
    }

    @Override
    public void onActivityPaused(Activity pausedActivity) {
        MetricsCacheManager.getInstance().record(event);
        event = null;
    }
}
