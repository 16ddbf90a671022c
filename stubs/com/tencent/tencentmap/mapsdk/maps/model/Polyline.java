/*
 * Stand-in for the Tencent map SDK (Polyline): a polyline on the map; it keeps what is set on it.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final Marker.Removable owner;
    private List<LatLng> points;
    private float width;
    private int color;
    private int[] colors;
    private int[] colorIndexes;
    private int zIndex;
    private boolean visible;
    private boolean eraseable;

    public Polyline(String id, PolylineOptions options, Marker.Removable owner) {
        this.id = id;
        this.owner = owner;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        colors = options.colors;
        colorIndexes = options.colorIndexes;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColors(int[] colors, int[] indexes) {
        this.colors = colors;
        this.colorIndexes = indexes;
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

    public void setEraseable(boolean eraseable) {
        this.eraseable = eraseable;
    }

    /**
     * Erases the line up to the point on segment index: the line then starts at that point.
     */
    public void eraseTo(int index, LatLng point) {
        if (!eraseable || index < 0 || index >= points.size()) {
            return;
        }
        List<LatLng> rest = new ArrayList<>();
        rest.add(point);
        rest.addAll(points.subList(index + 1, points.size()));
        points = rest;
    }
}
