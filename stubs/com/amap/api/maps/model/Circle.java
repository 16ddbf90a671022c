/*
 * Stand-in for the AMap SDK (Circle): a circle on the map; it keeps what is set on it.
 */
package com.amap.api.maps.model;

public final class Circle {

    private final String id;
    private final Marker.Owner owner;
    private LatLng center;
    private double radius;
    private final int fillColor;
    private boolean visible;

    public Circle(String id, CircleOptions options, Marker.Owner owner) {
        this.id = id;
        this.owner = owner;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

}
