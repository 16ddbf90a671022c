/*
 * Gathers the settings for a new polygon: stroke and fill colours, both black to start, stroke
 * width 10, visible, z-index 0 and an ordered list of points. Setters return this instance so
 * calls chain. The points only grow, because addPoint and addPoints append and nothing here
 * removes or replaces them.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    private int strokeColor = Color.BLACK;
    private int fillColor = Color.BLACK;
    /**
     * A final list that is never replaced. getPoints returns this very list, so a caller adding to
     * the returned list changes these options directly.
     */
    private final List<LatLng> points = new ArrayList<>();
    private float strokeWidth = 10;
    private boolean visible = true;
    private float zIndex = 0;

    public PolygonOptions setStrokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions addPoint(@NonNull LatLng latLng) {
        this.points.add(latLng);
        return this;
    }

    public PolygonOptions addPoints(@NonNull Iterable<LatLng> latLngs) {
        // Gathering into a copy first means an iterator that throws partway leaves points as it
        // was. It also means passing getPoints() itself works: points [A, B] becomes [A, B, A, B]
        // instead of failing while iterating a list that is being changed.
        List<LatLng> copy = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            copy.add(latLng);
        }
        points.addAll(copy);
        return this;
    }

    public PolygonOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public PolygonOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions setFillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
