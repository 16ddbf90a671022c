package com.dianping.dataservice.mapi;

/**
 * Holds the app's provider of default headers and token for the API services, and the setting
 * that points API requests at another server (a base URL such as "http://127.0.0.1:8080"; none
 * leaves each request's own URL); runs can give it as the system property mapi.base.url.
 */
public class MApiServiceConfig {
    private static volatile MApiServiceProvider provider;
    private static volatile String baseUrl;

    public static void setProvider(MApiServiceProvider p) {
        provider = p;
    }

    public static MApiServiceProvider getProvider() {
        return provider;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** The base URL set here, else the system property mapi.base.url. */
    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : System.getProperty("mapi.base.url");
    }
}
