/*
 * Holds one camera change as plain fields that an engine adapter reads back. Each setter method
 * stores its kind in type and writes only the fields for that kind. Earlier values are never
 * cleared, so a reader must pick fields by type alone. Several kinds share fields: latLng, zoom,
 * amount and bounds are each written by more than one setter.
 */
package com.meituan.qcs.android.map.model;

import android.graphics.Point;

import com.meituan.qcs.android.map.interfaces.CameraUpdate;

/**
 * A camera change of the map layer as data: its type and the arguments of that type, for an engine
 * adapter to turn into its own update.
 */
public abstract class BaseCameraUpdate implements CameraUpdate {

    /**
     * Values for the type field, one per kind of camera change; the reader switches on them to
     * know which fields hold the arguments.
     */
    public static final int TYPE_ZOOM_IN = 1;
    public static final int TYPE_ZOOM_OUT = 2;
    public static final int TYPE_SCROLL_BY = 3;
    public static final int TYPE_ZOOM_TO = 4;
    public static final int TYPE_ZOOM_BY = 5;
    public static final int TYPE_ZOOM_AT = 6;
    public static final int TYPE_CAMERA_POSITION = 7;
    public static final int TYPE_LAT_LNG = 8;
    public static final int TYPE_LAT_LNG_BOUNDS = 9;
    public static final int TYPE_LAT_LNG_BOUNDS_RECT = 10;
    public static final int TYPE_LAT_LNG_BOUNDS_SYMMETRIC = 11;
    public static final int TYPE_LAT_LNG_ZOOM = 12;
    public static final int TYPE_LAT_LNG_BOUNDS_SIZE = 13;

    /**
     * Zero until a setter runs, which matches none of the constants. The last setter called wins.
     * For example, zoomTo(15) then setLatLng(p) leaves zoom at 15, but type is 8, so zoom must be
     * ignored.
     */
    public int type;

    public CameraPosition position;
    public LatLng latLng;
    /**
     * Shared by zoomTo and setLatLngZoom, so its meaning depends on type.
     */
    public float zoom;
    /**
     * Shared by zoomBy and zoomAt; only zoomAt also sets focus.
     */
    public float amount;
    public Point focus;
    public float dx;
    public float dy;

    /**
     * Written by both setLatLngBounds and setLatLngBoundsSize. The latter leaves padding as it
     * was, and width and height apply only under TYPE_LAT_LNG_BOUNDS_SIZE.
     */
    public LatLngBounds bounds;
    public int padding;

    /**
     * Used only with TYPE_LAT_LNG_BOUNDS_RECT, together with the four side paddings below.
     */
    public LatLngBounds rectBounds;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    public LatLngBounds symmetricBounds;
    public int horizontalPadding;
    public int verticalPadding;

    public int width;
    public int height;

    public void zoomIn() {
        type = TYPE_ZOOM_IN;
    }

    public void zoomOut() {
        type = TYPE_ZOOM_OUT;
    }

    /**
     * Stores the two pixel offsets as given, with no sign or range check.
     */
    public void scrollBy(float xPixel, float yPixel) {
        type = TYPE_SCROLL_BY;
        dx = xPixel;
        dy = yPixel;
    }

    public void zoomTo(float level) {
        type = TYPE_ZOOM_TO;
        zoom = level;
    }

    public void zoomBy(float amount) {
        type = TYPE_ZOOM_BY;
        this.amount = amount;
    }

    public void zoomAt(float amount, Point focus) {
        type = TYPE_ZOOM_AT;
        this.amount = amount;
        this.focus = focus;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        type = TYPE_CAMERA_POSITION;
        position = cameraPosition;
    }

    public void setLatLng(LatLng latLng) {
        type = TYPE_LAT_LNG;
        this.latLng = latLng;
    }

    public void setLatLngZoom(LatLng latLng, float zoom) {
        type = TYPE_LAT_LNG_ZOOM;
        this.latLng = latLng;
        this.zoom = zoom;
    }

    public void setLatLngBounds(LatLngBounds bounds, int padding) {
        type = TYPE_LAT_LNG_BOUNDS;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Bounds with a padding of its own on each side, given left, right, top, bottom.
     */
    public void setLatLngBoundsWithPadding(LatLngBounds bounds, int paddingLeft, int paddingRight, int paddingTop,
                                           int paddingBottom) {
        // The parameter order is left, right, top, bottom, not the left, top, right, bottom order
        // used by QcsMap.setPadding.
        type = TYPE_LAT_LNG_BOUNDS_RECT;
        rectBounds = bounds;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    public void setLatLngBoundsSize(LatLngBounds bounds, int width, int height) {
        type = TYPE_LAT_LNG_BOUNDS_SIZE;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }
}
