package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

/**
 * Factory that creates Loaders providing the latest location with a specific {@link LoadStrategy}.
 */
public interface LocationLoaderFactory {

    /**
     * Strategy passed to the factory; each value selects how a created Loader obtains its
     * location.
     */
    public enum LoadStrategy {
        normal,

        useCache,

        refresh,

        instant,

        accurate,
        timer
    }

    /**
     * Creates a Loader&lt;Location&gt; with the given load strategy.
     */
    public Loader<Location> createLocationLoader(Context context, LoadStrategy loadStrategy);

    /**
     * Creates a Loader&lt;Location&gt; with the given load strategy and load config.
     */
    public Loader<Location> createLocationLoader(Context context, LoadStrategy loadStrategy, LoadConfig config);

}
