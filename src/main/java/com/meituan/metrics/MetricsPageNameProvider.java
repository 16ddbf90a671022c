package com.meituan.metrics;

/**
 * The returned class, not the instance, supplies the page name for metrics.
 */
public interface MetricsPageNameProvider {
    /**
     * @return class of page which should be used as page name of metrics.
     */
    Class getPageClass();
}
