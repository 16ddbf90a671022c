package com.meituan.metrics;

import android.app.Application;
import android.content.Context;

import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.crash.CrashStatisticsManager;
import com.meituan.metrics.interceptor.MetricsDebugInterceptor;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.net.report.MetricsReporter;
import com.meituan.metrics.util.LogUtil;

/**
 * The metrics library's entry: init once with the Application and the app's config. From then
 * on the pages' cpu and memory samples, speed meter laps and system figures are recorded, passed
 * through the interceptors and sent when the app goes to the background.
 */
public class Metrics {
    /** Turns on the library's logging. */
    public static volatile boolean debug;

    private static final Metrics INSTANCE = new Metrics();

    private final MetricsInterceptorChain eventReporter = new MetricsInterceptorChain();
    private Context context;
    private MetricsConfig config;
    private Environment environment;

    private Metrics() {
        eventReporter.addInterceptor(new MetricsDebugInterceptor());
    }

    public static Metrics getInstance() {
        return INSTANCE;
    }

    /**
     * Later calls are ignored.
     */
    public synchronized Metrics init(Application application, MetricsConfig config) {
        if (context != null || application == null || config == null) {
            return this;
        }
        this.context = application;
        this.config = config;
        this.environment = new Environment(application, config);
        MetricsCacheManager cacheManager = MetricsCacheManager.getInstance();
        cacheManager.setRemoteConfig(MetricsRemoteConfigManager.getInstance().getConfig());
        cacheManager.init(application);
        CrashStatisticsManager.getInstance().init(application);
        MetricsActivityLifecycleManager.getInstance().addAppMonitorCallback(new MetricsReporter());
        return this;
    }

    public Context getContext() {
        return context;
    }

    public MetricsConfig getConfig() {
        return config;
    }

    public MetricsInterceptorChain getEventReporter() {
        return eventReporter;
    }

    public static Environment getEnvironment() {
        return INSTANCE.environment;
    }

    public void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * A fault inside the library itself; it is logged and never thrown on.
     */
    public static void reportException(Throwable throwable, int level, String tag, boolean instant) {
        LogUtil.error("Metrics." + tag, "level " + level, throwable);
    }
}
