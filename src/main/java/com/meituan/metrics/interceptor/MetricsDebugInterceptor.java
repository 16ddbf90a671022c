/*
 * Debug interceptor that writes each event's string form to the info log, tagged Metrics.NewEvent
 * on creation and Metrics.ReportEvent on reporting.
 */
package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.util.LogUtil;

/**
 * Logs every new and reported event
 */
public class MetricsDebugInterceptor implements MetricsInterceptor {
    @Override
    public void onNewEvent(AbstractEvent event) {
        LogUtil.info("Metrics.NewEvent", event.toString());
    }

    @Override
    public void onReportEvent(AbstractEvent event) {
        LogUtil.info("Metrics.ReportEvent", event.toString());
    }
}
