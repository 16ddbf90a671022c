package com.sankuai.meituan.pai.signup;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.AddressResult;

/**
 * The address step of the password step's locate. This version has no address loader (the
 * geocoder that the app binds turns no fix into an address, and an address carries no city): the
 * city comes with the fix (see LocationLoaderCallbacks), so nothing starts these callbacks, and
 * one that did would get no loader.
 */
class AddressLoaderCallbacks implements LoaderManager.LoaderCallbacks<AddressResult> {

    private final SetPasswordFragment fragment;

    AddressLoaderCallbacks(SetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<AddressResult> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<AddressResult> loader, AddressResult result) {
        if (fragment.getActivity() != null && fragment.waitingForLocation) {
            fragment.waitingForLocation = false;
            fragment.submit();
        }
    }

    @Override
    public void onLoaderReset(Loader<AddressResult> loader) {
    }
}
