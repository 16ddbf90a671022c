/*
 * Samples process PSS for the page in the foreground. A resume creates a MemoryEvent if the page's
 * memory switch is on, each start() adds one sample to it, and a pause hands the event to the
 * cache manager and clears it.
 */
package com.meituan.metrics.sampler.memory;

import android.app.Activity;
import android.os.Debug;

import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsLocalSwitchConfigManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.sampler.MetricsSampler;
import com.meituan.metrics.util.AppUtils;

public class MetricsMemorySampler implements MetricsSampler {
    private long lastPss;
    private MemoryEvent event;

    @Override
    public void start() {
        // Without an event from a resumed, enabled page, nothing is sampled and lastPss keeps its
        // previous value.
        if (event != null) {
            // PSS 以 KB 返回，转换为字节
            lastPss = Debug.getPss() << 10;
            event.addSample(lastPss);
        }
    }

    @Override
    public double getValue() {
        return lastPss;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!MetricsLocalSwitchConfigManager.getInstance().getPageConfig(AppUtils.getPageName(activity)).isMemoryEnabled()) {
            lastPss = 0;
            return;
        }
        event = new MemoryEvent(AppUtils.resolvePageName(activity, MetricsActivityLifecycleManager.currentPage));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MetricsCacheManager.getInstance().record(event);
        // Clearing the event stops later start() calls from adding samples to an event that has
        // already been recorded.
        event = null;
    }
}
