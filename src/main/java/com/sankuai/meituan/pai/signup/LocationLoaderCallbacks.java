package com.sankuai.meituan.pai.signup;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;

import com.meituan.android.common.locate.LocationLoaderFactory;

/**
 * Locates the user for the password step, which signs up with the user's city: a fix that gives
 * the city lets a waiting submit go on; no fix, or no city, is a failed locate. The loader is
 * dropped once it answered, so that the next submit locates again.
 */
class LocationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Location> {

    private final SetPasswordFragment fragment;

    LocationLoaderCallbacks(SetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Location> onCreateLoader(int id, Bundle args) {
        return fragment.locationLoaderFactory.createLocationLoader(fragment.getActivity(),
                LocationLoaderFactory.LoadStrategy.refresh);
    }

    @Override
    public void onLoadFinished(Loader<Location> loader, Location location) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        if (location == null || fragment.cityController.getCityId() == -1L) {
            fragment.onLocateFailed();
        } else if (fragment.waitingForLocation) {
            fragment.waitingForLocation = false;
            fragment.submit();
        }
    }

    @Override
    public void onLoaderReset(Loader<Location> loader) {
    }
}
