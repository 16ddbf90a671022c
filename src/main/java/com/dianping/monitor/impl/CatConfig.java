/*
 * Supplies the monitor's config and reporting endpoint URLs, each built by joining one of two host
 * strings with a fixed path; the static useHttps flag picks the host for every getter. The crash,
 * command-batch and metric getters first check a System property and return it when set, so those
 * three endpoints can be redirected without touching the flag.
 */
package com.dianping.monitor.impl;

import com.dianping.logreportswitcher.utils.HttpsUtils;

public class CatConfig {

    private static final String HTTP_HOST = "http://cat-monitor.example/broker-service";

    private static final String HTTPS_HOST = "https://cat-monitor-test.example/broker-service/";

    private static final String CONFIG_PATH = "/api/config?";

    private static final String CRASH_PATH = "/crashlog";

    private static final String COMMAND_BATCH_PATH = "/commandbatch?";

    private static final String SPEED_PATH = "/api/speed?";

    private static final String HIJACK_PATH = "/hijack?";

    private static final String METRIC_PATH = "/api/metric";

    private static final String DNS_PATH = "/dns?";

    private static final String HTTP_CONFIG_URL = HTTP_HOST + CONFIG_PATH;

    private static final String HTTP_CRASH_URL = HTTP_HOST + CRASH_PATH;

    private static final String HTTP_COMMAND_BATCH_URL = HTTP_HOST + COMMAND_BATCH_PATH;

    private static final String HTTP_SPEED_URL = HTTP_HOST + SPEED_PATH;

    private static final String HTTP_HIJACK_URL = HTTP_HOST + HIJACK_PATH;

    private static final String HTTP_METRIC_URL = HTTP_HOST + METRIC_PATH;

    private static final String HTTPS_CONFIG_URL = HTTPS_HOST + CONFIG_PATH;

    private static final String HTTPS_CRASH_URL = HTTPS_HOST + CRASH_PATH;

    private static final String HTTPS_COMMAND_BATCH_URL = HTTPS_HOST + COMMAND_BATCH_PATH;

    private static final String HTTPS_SPEED_URL = HTTPS_HOST + SPEED_PATH;

    private static final String HTTPS_HIJACK_URL = HTTPS_HOST + HIJACK_PATH;

    private static final String HTTPS_METRIC_URL = HTTPS_HOST + METRIC_PATH;

    /**
     * Shared by all getters; each URL is chosen from this flag per call rather than cached at
     * class load.
     */
    private static boolean useHttps = false;

    @Deprecated
    static String getConfigUrl() {
        return useHttps ? HTTPS_CONFIG_URL : HTTP_CONFIG_URL;
    }

    /**
     * Also passes the flag to HttpsUtils.setUseAlternateHost, so both change together.
     */
    public static void setUseHttps(boolean useHttpsUrl) {
        useHttps = useHttpsUrl;
        HttpsUtils.setUseAlternateHost(useHttpsUrl);
    }

    static String getCrashUrl() {
        // Example: with cat.crash.url unset and useHttps false, returns HTTP_HOST followed by
        // "/crashlog"; with the property set, its value is returned unchanged.
        return System.getProperty("cat.crash.url", useHttps ? HTTPS_CRASH_URL : HTTP_CRASH_URL);
    }

    static String getCommandBatchUrl() {
        return System.getProperty("cat.commandbatch.url", useHttps ? HTTPS_COMMAND_BATCH_URL : HTTP_COMMAND_BATCH_URL);
    }

    static String getSpeedUrl() {
        return useHttps ? HTTPS_SPEED_URL : HTTP_SPEED_URL;
    }

    static String getHijackUrl() {
        return useHttps ? HTTPS_HIJACK_URL : HTTP_HIJACK_URL;
    }

    static String getDnsUrl() {
        // Concatenated on each call, since no precombined DNS constant exists.
        return (useHttps ? HTTPS_HOST : HTTP_HOST) + DNS_PATH;
    }

    public static String getMetricUrl() {
        return System.getProperty("cat.metric.url", useHttps ? HTTPS_METRIC_URL : HTTP_METRIC_URL);
    }
}
