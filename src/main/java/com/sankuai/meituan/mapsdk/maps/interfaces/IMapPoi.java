package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * A point of interest of the base map: its name and place.
 */
public interface IMapPoi {

    String getName();

    LatLng getPosition();
}
