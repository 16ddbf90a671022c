/*
 * Holds a location icon's look as plain values: the icon, its anchor point, a radius fill colour,
 * and a stroke colour and width. Each setter returns this instance so calls chain, and none checks
 * its input, so a null icon or any float is kept as given. The icon starts null until setIcon is
 * called.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;

public class LocationStyle {
    private BitmapDescriptor icon;
    /**
     * Both anchor values start at 0.5, and setAnchor always replaces the two together.
     */
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    /**
     * Color.argb packs alpha, red, green and blue into one int. Alpha 100 of 255 makes the default
     * fill translucent, while the stroke below uses alpha 255 and is opaque.
     */
    private int radiusFillColor = Color.argb(100, 0, 0, 180);
    private int strokeColor = Color.argb(255, 0, 0, 220);
    private float strokeWidth = 1f;

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LocationStyle setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public LocationStyle setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public LocationStyle setRadiusFillColor(int radiusFillColor) {
        this.radiusFillColor = radiusFillColor;
        return this;
    }

    public LocationStyle setIcon(BitmapDescriptor bitmapDescriptor) {
        this.icon = bitmapDescriptor;
        return this;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public LocationStyle setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
