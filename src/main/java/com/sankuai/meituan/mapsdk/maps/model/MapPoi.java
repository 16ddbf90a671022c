package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapPoi;

/**
 * A point of interest of the base map that was clicked: its name and place.
 */
public class MapPoi implements IMapPoi {
    private final String name;
    private final LatLng position;

    public MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
