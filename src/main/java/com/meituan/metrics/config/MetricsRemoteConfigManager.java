package com.meituan.metrics.config;

/**
 * Holds the remote config in force; until one is set, the defaults of MetricsRemoteConfig.
 */
public class MetricsRemoteConfigManager {
    private static final MetricsRemoteConfigManager INSTANCE = new MetricsRemoteConfigManager();
    private volatile MetricsRemoteConfig config = new MetricsRemoteConfig();

    public static MetricsRemoteConfigManager getInstance() {
        return INSTANCE;
    }

    public MetricsRemoteConfig getConfig() {
        return config;
    }
}
