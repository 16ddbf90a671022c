package com.sankuai.meituan.mapsdk.maps.model;

import android.location.Location;

/**
 * A place of the map's own location, as a location source hands it to the map.
 */
public class MapLocation extends Location {

    public MapLocation() {
        super("map");
    }
}
