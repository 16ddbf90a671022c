// Stand-in for the privacy SDK's locator factory: see PrivacyLocator.
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.lifecycle.LocateLifecycle;

public class PrivacyLocatorFactory {
    private final PrivacyLocator locator;

    private PrivacyLocatorFactory(PrivacyLocator locator) {
        this.locator = locator;
    }

    public static PrivacyLocatorFactory create(LocateLifecycle lifecycle, String token, MasterLocator locator) {
        return new PrivacyLocatorFactory(PrivacyLocator.create(lifecycle, token, locator));
    }

    public Loader<MtLocation> createLoader(Context context, LocationLoaderFactory.LoadStrategy strategy,
                                           LoadConfig config) {
        return locator.createLocationLoader(context, strategy, config);
    }
}
