/*
 * Collects circle settings before a circle exists, with chained setters that return this object
 * and plain getters. The defaults are fill and stroke color 0, stroke width 10, visible, radius 0,
 * z index 0 and no center.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

public class CircleOptions {

    /**
     * The int color 0 is fully transparent in Android's ARGB packing, so neither fill nor stroke
     * shows until it is set.
     */
    private int fillColor = 0;
    private float strokeWidth = 10f;
    private boolean visible = true;
    private double radius = 0.0d;
    private float zIndex = 0.0f;
    /**
     * Stays null until setCenter is called, so getCenter returns null for default options.
     */
    private LatLng center = null;
    private int strokeColor = 0;

    public CircleOptions setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions setCenter(@NonNull LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public CircleOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

}
