/*
 * Creates the Tencent MapView and keeps two wrappers over it: one for the view, and one built from
 * the view's map for the map API. Both getters return null until a getInnerMapView overload has
 * run. Each later call replaces both wrappers with new ones over a fresh MapView.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapView;
import com.tencent.tencentmap.mapsdk.maps.MapView;

/**
 * The Tencent engine's adapter, made by name when the map type is MAP_TYPE_TENCENT: it makes the Tencent
 * map view and wraps it and its map.
 */
public class TencentMapAdapter implements IMapAdapter {

    private IMapView mapView;
    private MTMap map;

    public TencentMapAdapter() {
    }

    @Override
    public IMapView getMapView() {
        return mapView;
    }

    @Override
    public MTMap getMap() {
        return map;
    }

    @Override
    public View getInnerMapView(Context context) {
        // Both shorter overloads end in the three-argument one, with null attributes and a zero
        // style filling the missing values.
        return getInnerMapView(context, null, 0);
    }

    @Override
    public View getInnerMapView(Context context, AttributeSet attrs) {
        return getInnerMapView(context, attrs, 0);
    }

    @Override
    public View getInnerMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        MapView tencentMapView = new MapView(context, attrs, defStyleAttr);
        mapView = new TencentMapView(tencentMapView);
        map = new TencentMTMap(tencentMapView, tencentMapView.getMap(), context);
        // The raw Tencent view is returned for the caller to place in its layout, while the
        // wrappers around that same view stay reachable through the getters.
        return tencentMapView;
    }

    @Override
    public int getMapType() {
        return MapsInitializer.MAP_TYPE_TENCENT;
    }
}
