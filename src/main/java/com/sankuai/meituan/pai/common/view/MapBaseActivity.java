package com.sankuai.meituan.pai.common.view;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.base.BaseActivity;

/**
 * A screen around a map view that the subclass lays out and hands in as mapView: restoreMapState
 * starts the map and makes this screen its camera, click, marker and info-window hooks.
 */
public class MapBaseActivity extends BaseActivity implements AMap.OnCameraChangeListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener {

    public MTMapView mapView;
    protected UserCenter userCenter;
    @Inject
    @Named("commonLocationLoaderFactory")
    public LocationLoaderFactory locationLoaderFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenter = UserCenter.getInstance(this);
    }

    protected void restoreMapState(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setInfoWindowAdapter(this);
        map.setOnInfoWindowClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    protected void showLoading() {
    }

    /** The screen's own overlays, drawn again after the map was cleared; none here. */
    protected void redrawOverlays() {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /** Null: the map draws its own window around getInfoContents. */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }
}
