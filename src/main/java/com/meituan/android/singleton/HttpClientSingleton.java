/*
 * Hands out Apache HttpClient instances chosen by a string key. Each client is created lazily,
 * once per provider, by wrapping an OkHttpClient from OkHttpClientSingleton in an OkApacheClient.
 * A null key maps to the main client, and the keys default, analyser and uuid each map to their
 * own provider. Because every wrapped OkHttpClient comes from a provider that
 * OkHttpClientSingleton only receives through its setters, the matching provider there must be set
 * before a key is first requested here.
 */
package com.meituan.android.singleton;

import com.squareup.okhttp.apache.OkApacheClient;

import org.apache.http.client.HttpClient;

public class HttpClientSingleton {
    public static final String DEFAULT_KEY = "default";
    public static final String ANALYSER_KEY = "analyser";
    public static final String UUID_KEY = "uuid";

    /**
     * Wraps the tertiary OkHttpClient, and is built on the first call to getMainClient or
     * getClient(null).
     */
    private static final LazySingletonProvider<HttpClient> mainProvider = new LazySingletonProvider<HttpClient>() {

        @Override
        protected HttpClient create() {
            return createClient();
        }

        protected HttpClient createClient() {
            return new OkApacheClient(OkHttpClientSingleton.getTertiaryClient());
        }

    };

    public static HttpClient getMainClient() {
        return mainProvider.get();
    }

    /**
     * Wraps whatever OkHttpClientSingleton.getClient returns for its okdefault key.
     */
    private static final LazySingletonProvider<HttpClient> defaultProvider = new LazySingletonProvider<HttpClient>() {

        @Override
        protected HttpClient create() {
            return createClient();
        }

        protected HttpClient createClient() {
            return new OkApacheClient(OkHttpClientSingleton.getClient(OkHttpClientSingleton.OKDEFAULT_KEY));
        }

    };

    /**
     * The analyser key wraps OkHttpClientSingleton's default client, which comes from a provider
     * separate from okdefault.
     */
    private static final LazySingletonProvider<HttpClient> analyserProvider = new LazySingletonProvider<HttpClient>() {

        @Override
        protected HttpClient create() {
            return createClient();
        }

        protected HttpClient createClient() {
            return new OkApacheClient(OkHttpClientSingleton.getDefaultClient());
        }

    };

    /**
     * The uuid key wraps the secondary OkHttpClient.
     */
    private static final LazySingletonProvider<HttpClient> uuidProvider = new LazySingletonProvider<HttpClient>() {

        @Override
        protected HttpClient create() {
            return createClient();
        }

        protected HttpClient createClient() {
            return new OkApacheClient(OkHttpClientSingleton.getSecondaryClient());
        }

    };

    /**
     * Keys are compared with equals, so they are case-sensitive. For example, "Default" throws
     * IllegalArgumentException, while "default" returns the defaultProvider client.
     */
    public static HttpClient getClient(String key) {

        HttpClient client;
        if (key == null) {
            client = getMainClient();
        } else if (key.equals(DEFAULT_KEY)) {
            client = defaultProvider.get();
        } else if (key.equals(ANALYSER_KEY)) {
            client = analyserProvider.get();
        } else if (key.equals(UUID_KEY)) {
            client = uuidProvider.get();
        } else {
            throw new IllegalArgumentException("key:" + key + "not supported");
        }
        return client;
    }
}
