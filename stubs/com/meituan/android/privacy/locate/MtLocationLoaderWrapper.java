// Stand-in for the privacy SDK's loader wrapper for a page or a lifecycle: loaders of the location
// SDK's master locator (see PrivacyLocator), bound to the lifecycle when one is given.
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.lifecycle.LocateLifecycle;

public class MtLocationLoaderWrapper {
    private final PrivacyLocator locator;

    private MtLocationLoaderWrapper(PrivacyLocator locator) {
        this.locator = locator;
    }

    public static MtLocationLoaderWrapper getInstance(Context page, String token, Context appContext) {
        return new MtLocationLoaderWrapper(new PrivacyLocator(null,
                new MasterLocatorFactoryImpl().createMasterLocator(appContext != null ? appContext : page, null)));
    }

    public static MtLocationLoaderWrapper getInstance(LocateLifecycle lifecycle, String token, Context appContext) {
        return new MtLocationLoaderWrapper(new PrivacyLocator(lifecycle,
                new MasterLocatorFactoryImpl().createMasterLocator(appContext, null)));
    }

    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy,
                                                   LoadConfig config) {
        return locator.createLocationLoader(context, strategy, config);
    }
}
