/*
 * Keeps five separately settable lazy providers of OkHttpClient and returns their clients. The
 * okdefault and statistics keys go through getClient, a null key or getTertiaryClient gives the
 * tertiary client, and HttpClientSingleton reads the default and secondary clients through
 * package-private getters. Nothing here creates a provider, and each getter calls get on its
 * provider field directly. So each setter must run before the matching getter, or a
 * NullPointerException follows.
 */
package com.meituan.android.singleton;

import com.squareup.okhttp.OkHttpClient;

public class OkHttpClientSingleton {
    public static final String OKDEFAULT_KEY = "okdefault";//默认通道
    public static final String STATISTICS_KEY = "statistics";//埋点请求通道

    private static LazySingletonProvider<OkHttpClient> okDefaultProvider;

    /**
     * Reads defaultProvider, not okDefaultProvider; they are separate fields with separate
     * setters. HttpClientSingleton wraps this client for its analyser key.
     */
    static OkHttpClient getDefaultClient() {
        return defaultProvider.get();
    }

    /**
     * Example: getClient(null) returns the tertiary client, and getClient("statistics") returns
     * the statistics client. Any other unlisted key, including a different letter case, throws
     * IllegalArgumentException.
     */
    public static OkHttpClient getClient(String key) {

        OkHttpClient client;
        if (key == null) {
            client = getTertiaryClient();
        } else if (key.equals(OKDEFAULT_KEY)) {
            client = okDefaultProvider.get();
        } else if (key.equals(STATISTICS_KEY)) {
            client = statisticsProvider.get();
        } else {
            throw new IllegalArgumentException("key:" + key + "not supported");
        }
        return client;
    }

    public static void setOkDefaultProvider(LazySingletonProvider<OkHttpClient> okDefaultProvider) {
        OkHttpClientSingleton.okDefaultProvider = okDefaultProvider;
    }


    private static LazySingletonProvider<OkHttpClient> defaultProvider;
    /**
     * Package-private; HttpClientSingleton wraps this client for its uuid key.
     */
    static OkHttpClient getSecondaryClient() {
        return secondaryProvider.get();
    }

    public static void setDefaultProvider(LazySingletonProvider<OkHttpClient> defaultProvider) {
        OkHttpClientSingleton.defaultProvider = defaultProvider;
    }

    private static LazySingletonProvider<OkHttpClient> secondaryProvider;

    /**
     * Also used by getClient for a null key and by HttpClientSingleton for its main client.
     */
    public static OkHttpClient getTertiaryClient() {
        return tertiaryProvider.get();
    }

    public static void setSecondaryProvider(LazySingletonProvider<OkHttpClient> secondaryProvider) {
        OkHttpClientSingleton.secondaryProvider = secondaryProvider;
    }

    private static LazySingletonProvider<OkHttpClient> tertiaryProvider;

    public static void setTertiaryProvider(LazySingletonProvider<OkHttpClient> tertiaryProvider) {
        OkHttpClientSingleton.tertiaryProvider = tertiaryProvider;
    }

    private static LazySingletonProvider<OkHttpClient> statisticsProvider;

    public static void setStatisticsProvider(LazySingletonProvider<OkHttpClient> statisticsProvider) {
        OkHttpClientSingleton.statisticsProvider = statisticsProvider;
    }

}
