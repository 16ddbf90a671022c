/*
 * Holds the settings for a location display: the same icon, anchor, radius fill, stroke colour and
 * stroke width fields as LocationStyle, plus a location type, an interval, a z-index and the
 * circle's show flag and animation duration. Each setter stores its value and returns this
 * instance so calls chain. None checks a range, so any int is kept as a location type and any long
 * as an interval or duration.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.graphics.Color;

public class MyLocationStyle {
    /**
     * The type constants run from 0 to 3. setLocationType accepts any int, so a value outside this
     * set is stored as given, and the type starts at LOCATION_TYPE_SHOW.
     */
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_FOLLOW = 2;
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;


    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private int radiusFillColor = Color.argb(100, 0, 0, 180);
    private int strokeColor = Color.argb(255, 0, 0, 220);
    private float strokeWidth = 1f;
    private int locationType = LOCATION_TYPE_SHOW;
    /**
     * The interval defaults to 2000 and is read through getInterval. setInterval takes any long,
     * so 0 or a negative value is stored too.
     */
    private long interval = 2000;
    /**
     * zIndex and circleAnimDuration have no initializer and so start at 0.
     */
    private float zIndex;
    /**
     * Starts true, so isCircleShow reports true until circleShow(false) is called.
     */
    private boolean circleShow = true;
    private long circleAnimDuration;

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public MyLocationStyle setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public MyLocationStyle setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MyLocationStyle setRadiusFillColor(int radiusFillColor) {
        this.radiusFillColor = radiusFillColor;
        return this;
    }

    public MyLocationStyle setInterval(long time) {
        this.interval = time;
        return this;
    }
    public MyLocationStyle setIcon(BitmapDescriptor bitmapDescriptor) {
        this.icon = bitmapDescriptor;
        return this;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public MyLocationStyle setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public MyLocationStyle setLocationType(int locationType) {
        this.locationType = locationType;
        return this;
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

    public int getLocationType() {
        return locationType;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }

    /**
     * Whether the accuracy circle around the location is shown.
     */
    public MyLocationStyle circleShow(boolean circleShow) {
        this.circleShow = circleShow;
        return this;
    }

    public boolean isCircleShow() {
        return circleShow;
    }

    /**
     * How long the accuracy circle takes to grow to its size, in milliseconds.
     */
    public MyLocationStyle circleAnimDuration(long circleAnimDuration) {
        this.circleAnimDuration = circleAnimDuration;
        return this;
    }

    public long getCircleAnimDuration() {
        return circleAnimDuration;
    }
}
