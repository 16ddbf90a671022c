package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A point of interest of the base map that was clicked: its name and place.
 */
public class MapPoi {
    private final String name;
    private final LatLng position;

    public MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
