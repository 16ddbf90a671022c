/*
 * Guice module that binds HttpClient to the given provider class as a singleton when one is
 * supplied, requests static injection into NetAsyncTask, and sets NetAsyncTask's static BASE_URL.
 * With the one-argument constructor, no HttpClient binding is made here.
 */
package com.sankuai.common.net;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import org.apache.http.client.HttpClient;

public class DefaultNetModule extends AbstractModule {

    private final String mBaseUrl;
    private final Class<? extends Provider<? extends HttpClient>> mProviderClazz;

    public DefaultNetModule(String baseUrl, Class<? extends Provider<? extends HttpClient>> providerClazz) {
        mBaseUrl = baseUrl;
        mProviderClazz = providerClazz;
    }

    public DefaultNetModule(String baseUrl) {
        this(baseUrl, null);
    }

    @Override
    protected void configure() {
        if (mProviderClazz != null) {
            bind(HttpClient.class).toProvider(mProviderClazz).in(Singleton.class);
        }
        requestStaticInjection(NetAsyncTask.class);
        // The assignment happens when Guice runs configure, that is, when an injector is built
        // from this module.
        NetAsyncTask.BASE_URL = mBaseUrl;
    }
}
