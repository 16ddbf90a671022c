/*
 * Stand-in for the Tencent map SDK (Circle): a circle on the map; it keeps what is set on it.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Circle {

    private final String id;
    private final Marker.Removable owner;
    private LatLng center;
    private double radius;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private int zIndex;
    private boolean visible;

    public Circle(String id, CircleOptions options, Marker.Removable owner) {
        this.id = id;
        this.owner = owner;
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    /**
     * Whether the point is within the radius of the center, on the sphere.
     */
    public boolean contains(LatLng point) {
        return center != null && point != null && Geo.distance(center, point) <= radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
