/*
 * Stand-in for the AMap SDK (SupportMapFragment): a fragment that shows one MapView.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) {
            mapView = new MapView(inflater.getContext());
        }
        mapView.onCreate(savedInstanceState);
        return mapView;
    }

    /**
     * The fragment's map. As in the SDK, it is there before the fragment's view is made, once
     * MapsInitializer has the context (or the fragment is attached); null before either.
     */
    public AMap getMap() {
        Context context = getContext() != null ? getContext() : MapsInitializer.getContext();
        if (mapView == null && context != null) {
            mapView = new MapView(context);
        }
        return mapView == null ? null : mapView.getMap();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }
}
