/*
 * Turns a load strategy into a strategy object and wraps it in a LocationLoader bound to the one
 * master locator given at construction. Every loader this factory makes shares that locator.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.loader.LocationLoader;
import com.meituan.android.common.locate.loader.LocationStrategy;
import com.meituan.android.common.locate.loader.strategy.Accurate;
import com.meituan.android.common.locate.loader.strategy.Instant;
import com.meituan.android.common.locate.loader.strategy.Newest;
import com.meituan.android.common.locate.loader.strategy.UseCache;

/**
 * Makes the loaders of one master locator, each with the strategy that its load strategy names.
 */
public class LocationLoaderFactoryImpl implements LocationLoaderFactory {
    private final MasterLocator masterLocator;

    public LocationLoaderFactoryImpl(MasterLocator masterLocator) {
        this.masterLocator = masterLocator;
    }

    @Override
    public Loader<Location> createLocationLoader(Context context, LoadStrategy loadStrategy) {
        // A fresh empty config means the strategy falls back to BaseLocationStrategy's defaults
        // for timeout, GPS time and distance.
        return createLocationLoader(context, loadStrategy, new LoadConfigImpl());
    }

    @Override
    public Loader<Location> createLocationLoader(Context context, LoadStrategy loadStrategy, LoadConfig config) {
        return new LocationLoader(context, masterLocator, strategyOf(loadStrategy, config));
    }

    /**
     * refresh gives Newest, and accurate gives Accurate, which also demands a GPS fix. instant and
     * timer share Instant. normal, useCache and any other constant give UseCache. A null
     * loadStrategy makes the switch throw NullPointerException.
     */
    private static LocationStrategy strategyOf(LoadStrategy loadStrategy, LoadConfig config) {
        switch (loadStrategy) {
            case refresh:
                return new Newest(config);
            case accurate:
                return new Accurate(config);
            case instant:
            case timer:
                return new Instant(config);
            case normal:
            case useCache:
            default:
                return new UseCache(config);
        }
    }
}
