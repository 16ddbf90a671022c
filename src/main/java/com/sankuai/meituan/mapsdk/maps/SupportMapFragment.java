/*
 * Fragment that inflates a layout holding a MapView and passes its own lifecycle callbacks on to
 * it. getMap, setMapType and the other accessors read that MapView, so they work only after
 * onCreateView.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.mapsdk.R;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    /**
     * Before onCreateView, mapView is null and this throws NullPointerException.
     */
    public MTMap getMap() {
        return mapView.getMap();
    }

    public void setMapType(int mapType) {
        mapView.setMapType(mapType);
    }

    public void setOnMapTouchListener(MapView.OnMapTouchListener onMapTouchListener) {
        mapView.setOnMapTouchListener(onMapTouchListener);
    }

    public IMapAdapter getMapAdapter() {
        return mapView.getMapAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map_2d_sdk_fragment_map, container, false);
        mapView = (MapView) root.findViewById(R.id.mapsdk_mapview);
        // Also records the adapter's map type in MapTypeUtils, through MapView.onCreate.
        mapView.onCreate(savedInstanceState);
        return root;
    }

    @Override
    public void onDestroy() {
        // Each override calls super first, then the MapView.
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }
}
