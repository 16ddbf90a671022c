/*
 * Supplies the raw call factory that the metrics Retrofit clients are built on: a custom factory
 * when one has been set, otherwise a default built lazily, once, from UrlConnectionCallFactory
 * with two arguments of 30000 each.
 */
package com.meituan.metrics.net.retrofit;

import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class MetricsCallFactory {

    private static volatile RawCall.Factory defaultCallFactory;
    /**
     * Takes precedence over the default whenever non-null, and setting it back to null makes
     * getCallFactory return the default again.
     */
    private static RawCall.Factory customCallFactory = null;

    public static RawCall.Factory getCallFactory() {
        if (customCallFactory != null) {
            return customCallFactory;
        }
        // The default is checked twice, once outside and once inside the class lock, so concurrent
        // first callers still create only one factory.
        if (defaultCallFactory == null) {
            synchronized (MetricsCallFactory.class) {
                if (defaultCallFactory == null) {
                    defaultCallFactory = createDefaultCallFactory();
                }
            }
        }
        return defaultCallFactory;
    }

    private static RawCall.Factory createDefaultCallFactory() {
        return UrlConnectionCallFactory.create(30 * 1000, 30 * 1000);
    }

    /**
     * Clients already constructed keep the factory they were given at construction, so this
     * affects only clients built afterwards.
     */
    public static void setCustomCallFactory(RawCall.Factory customCallFactory) {
        MetricsCallFactory.customCallFactory = customCallFactory;
    }
}
