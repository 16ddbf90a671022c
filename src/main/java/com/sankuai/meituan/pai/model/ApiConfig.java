package com.sankuai.meituan.pai.model;

/**
 * Where the app's web pages live: the H5 pages and the app's own pages share one host.
 */
public final class ApiConfig {

    private static final String H5_HOST = "https://h5.pai.example";

    private ApiConfig() {
    }

    public static String getH5BaseUrl() {
        return H5_HOST;
    }

    public static String getAppBaseUrl() {
        return H5_HOST;
    }
}
