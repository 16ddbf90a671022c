package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.AbstractEvent;

/**
 * Sees each metrics event when it is recorded and again when it has been reported.
 */
public interface MetricsInterceptor {

    void onNewEvent(AbstractEvent event);

    void onReportEvent(AbstractEvent event);
}
