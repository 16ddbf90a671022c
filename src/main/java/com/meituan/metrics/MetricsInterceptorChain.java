/*
 * Fans each metrics event out to every registered interceptor, in the order they were added. The
 * copy-on-write list lets addInterceptor run while events are being dispatched: a dispatch already
 * in progress works on a snapshot, so a newly added interceptor only sees later events. Null
 * events are ignored and null entries are skipped.
 */
package com.meituan.metrics;

import com.meituan.metrics.interceptor.MetricsInterceptor;
import com.meituan.metrics.model.AbstractEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Provide a chain of {@link MetricsInterceptor}.
 *
 */
public class MetricsInterceptorChain implements MetricsInterceptor {

    /**
     * Duplicates are allowed, so an interceptor added twice is called twice per event.
     */
    private final List<MetricsInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public void addInterceptor(final MetricsInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void onNewEvent(final AbstractEvent event) {
        if (interceptors != null && event != null) {
            // No exception handling: if one interceptor throws, the ones after it are not called
            // for that event.
            for (MetricsInterceptor interceptor : interceptors) {
                if (interceptor != null) {
                    interceptor.onNewEvent(event);
                }
            }
        }
    }

    @Override
    public void onReportEvent(final AbstractEvent event) {
        if (interceptors != null && event != null) {
            for (MetricsInterceptor interceptor : interceptors) {
                if (interceptor != null) {
                    interceptor.onReportEvent(event);
                }
            }
        }
    }
}
