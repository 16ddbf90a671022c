package com.meituan.metrics.config;

/**
 * Per-page switches of the samplers. No page is switched off in this app, so every page gets
 * the same, all-on switches.
 */
public class MetricsLocalSwitchConfigManager {
    private static final MetricsLocalSwitchConfigManager INSTANCE = new MetricsLocalSwitchConfigManager();
    private final PageConfig defaultConfig = new PageConfig();

    public static MetricsLocalSwitchConfigManager getInstance() {
        return INSTANCE;
    }

    public PageConfig getPageConfig(String pageName) {
        return defaultConfig;
    }

    public static class PageConfig {
        private boolean sampleEnabled = true;
        private boolean cpuEnabled = true;
        private boolean memoryEnabled = true;
        private boolean laggyEnabled = true;

        public boolean isSampleEnabled() {
            return sampleEnabled;
        }

        public boolean isCpuEnabled() {
            return cpuEnabled;
        }

        public boolean isMemoryEnabled() {
            return memoryEnabled;
        }

        public boolean isLaggyEnabled() {
            return laggyEnabled;
        }
    }
}
