package com.meituan.qcs.android.map.model;

/**
 * A point of interest of the base map that was clicked: its name, its place and the engine's own
 * object for it.
 */
public class Poi {
    private final String name;
    private final LatLng position;
    private final Object originalObj;

    public Poi(String name, LatLng position, Object originalObj) {
        this.name = name;
        this.position = position;
        this.originalObj = originalObj;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getOriginalObj() {
        return originalObj;
    }
}
