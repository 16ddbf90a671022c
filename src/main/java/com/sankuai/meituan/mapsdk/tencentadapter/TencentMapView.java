/*
 * Relays Android lifecycle calls to a native Tencent MapView and exposes its map type, UI settings
 * and visibility through the generic IMapView interface. onCreate, onSaveInstanceState and
 * onLowMemory do nothing.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.os.Bundle;

import com.sankuai.meituan.mapsdk.maps.UiSettings;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.tencent.tencentmap.mapsdk.maps.MapView;

class TencentMapView implements IMapView {
    private MapView mapView;
    private UiSettings uiSettings;

    TencentMapView(MapView tencentMapView) {
        mapView = tencentMapView;
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void setMapType(int value) {
        // The map type is translated by ConvertUtilsFlavor.convertMapType, not by the switch in
        // TencentMTMap.setMapType.
        mapView.getMap().setMapType(ConvertUtilsFlavor.convertMapType(value));
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public UiSettings getUiSettings() {
        // Built on first call and then reused; this wrapper is separate from the one that
        // TencentMTMap caches.
        if (uiSettings == null) {
            uiSettings = new UiSettings(new TencentUiSetting(mapView.getMap().getUiSettings()));
        }

        return uiSettings;
    }

    @Override
    public void setVisibility(int visibility) {
        mapView.setVisibility(visibility);
    }
}
