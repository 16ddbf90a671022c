/*
 * Asks the activity's location loader factory for a loader with the strategy that strategy()
 * returns. When a fix arrives, the mall map's camera is animated there. Subclasses change only
 * strategy(), as NearbyLocationLoaderCallbacks does with normal.
 */
package com.sankuai.meituan.pai.mall;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.meituan.android.common.locate.LocationLoaderFactory;

/** The device's fix (asked afresh): the mall map moves there, keeping its zoom; no fix, it stays. */
class LocationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Location> {

    final MallPoiMapActivity activity;

    LocationLoaderCallbacks(MallPoiMapActivity activity) {
        this.activity = activity;
    }

    /**
     * This is a package-private hook; refresh is the default here.
     */
    LocationLoaderFactory.LoadStrategy strategy() {
        return LocationLoaderFactory.LoadStrategy.refresh;
    }

    @Override
    public Loader<Location> onCreateLoader(int id, Bundle args) {
        return activity.locationLoaderFactory.createLocationLoader(activity, strategy());
    }

    @Override
    public void onLoadFinished(Loader<Location> loader, Location location) {
        if (location != null) {
            // The zoom is read from the current camera, so only the centre moves. The fix's
            // latitude and longitude go to the map as they come, with no conversion in this code.
            activity.mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    activity.mapView.getMap().getCameraPosition().zoom));
        }
    }

    @Override
    public void onLoaderReset(Loader<Location> loader) {
    }
}
