/*
 * Stand-in for the Tencent map SDK (MapPoi): a point of interest of the base map, its name and place.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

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
