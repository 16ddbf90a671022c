// Stand-in for the privacy SDK's guarded locator: the SDK checks the scene token before locating;
// here the location SDK's own loaders run (they need Android's location permission), each fix
// handed on as an MtLocation.
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.lifecycle.LocateLifecycle;
import com.meituan.android.privacy.locate.lifecycle.LocateLifecycleOwner;

public class PrivacyLocator {
    private final LocationLoaderFactory factory;
    private final LocateLifecycleOwner owner;

    /** The locator for the privacy scene (the token is the scene's name). */
    public static PrivacyLocator create(LocateLifecycle lifecycle, String sceneToken, MasterLocator locator) {
        return new PrivacyLocator(lifecycle, locator);
    }

    PrivacyLocator(LocateLifecycle lifecycle, MasterLocator locator) {
        factory = new LocationLoaderFactoryImpl(locator);
        owner = new LocateLifecycleOwner();
        if (lifecycle != null) {
            lifecycle.onBind(owner);
        }
    }

    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy,
                                                   LoadConfig config) {
        Loader<MtLocation> loader = new MtLocationLoader(context, factory.createLocationLoader(context, strategy, config));
        owner.add(loader);
        return loader;
    }
}
