/*
 * Stand-in for the map SDK's own engine (the map of MapViewImpl), which is not in the program: it keeps the
 * map key it was made with.
 */
package com.sankuai.meituan.mapsdk.core;

public class MapImpl {

    private final String mapKey;

    public MapImpl(String mapKey) {
        this.mapKey = mapKey;
    }

    public String getMapKey() {
        return mapKey;
    }
}
