package com.sankuai.meituan.pai.pkgtaskinfo.event;

import com.sankuai.meituan.mapsdk.maps.MapView;

/**
 * Event carrying the map view, posted when a detail header holder is created.
 */
public class MapViewEvent {
    private MapView mapView;

    public MapViewEvent(MapView mapView) {
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }
}
