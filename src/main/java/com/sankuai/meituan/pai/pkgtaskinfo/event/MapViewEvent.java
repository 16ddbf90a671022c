/*
 * Wraps one TextureMapView as an event object; the detail map row posts one when constructed.
 */
package com.sankuai.meituan.pai.pkgtaskinfo.event;

import com.sankuai.meituan.mapsdk.maps.TextureMapView;

public class MapViewEvent {
    private TextureMapView mapView;

    public MapViewEvent(TextureMapView mapView) {
        this.mapView = mapView;
    }

    public TextureMapView getMapView() {
        return mapView;
    }
}
