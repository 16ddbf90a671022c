// Stand-in for the privacy SDK's location loader: runs a location SDK loader and delivers each of
// its fixes as an MtLocation (null when the loader gave none).
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.MtLocation;

class MtLocationLoader extends Loader<MtLocation> {
    private final Loader<Location> inner;

    MtLocationLoader(Context context, Loader<Location> inner) {
        super(context);
        this.inner = inner;
        inner.registerListener(0, new OnLoadCompleteListener<Location>() {
            @Override
            public void onLoadComplete(Loader<Location> loader, Location location) {
                deliverResult(location == null ? null
                        : location instanceof MtLocation ? (MtLocation) location : new MtLocation(location));
            }
        });
    }

    @Override
    protected void onStartLoading() {
        inner.startLoading();
    }

    @Override
    protected void onStopLoading() {
        inner.stopLoading();
    }
}
