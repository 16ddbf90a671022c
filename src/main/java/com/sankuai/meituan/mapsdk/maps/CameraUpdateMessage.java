/*
 * Records one camera update as an integer type code plus public parameter fields, so the request
 * can be built again later for the engine in use. The constructor fixes only the type. The caller
 * then fills the field group that matches it, and every other field keeps its Java default of null
 * or 0.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.graphics.Point;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * What a CameraUpdateFactory call asked for: its type and its arguments, kept so that the update can be
 * made for the engine in use, or made again with other padding.
 */
public class CameraUpdateMessage {

    /**
     * Type codes run from 1 to 13 without gaps, and none is 0, so a type of 0 matches no constant.
     */
    public static final int NEW_CAMERA_POSITION = 1;
    public static final int NEW_LATLNG = 2;
    public static final int NEW_LATLNG_ZOOM = 3;
    public static final int SCROLL_BY = 4;
    public static final int ZOOM_IN = 5;
    public static final int ZOOM_OUT = 6;
    public static final int ZOOM_TO = 7;
    public static final int ZOOM_BY = 8;
    public static final int NEW_LATLNG_BOUNDS = 9;
    public static final int NEW_LATLNG_BOUNDS_RECT = 10;
    public static final int NEW_LATLNG_BOUNDS_SIZE = 11;
    public static final int ZOOM_BY_FOCUS = 12;
    public static final int NEW_LATLNG_BOUNDS_HORIZONTAL_VERTICAL = 13;

    /**
     * Final and set only by the constructor, which does not check that the value is one of the
     * codes above.
     */
    public final int type;

    /**
     * Parameter fields are public and not final, so they can be written after construction.
     */
    public CameraPosition newCameraPositionParamPosition;
    public LatLng newLatLngParamLatLng;
    public float zoomParam;
    public float scrollByParamX;
    public float scrollByParamY;
    public Point zoomByParamFocus;

    public LatLngBounds newLatLngBoundsParamBounds;
    public int newLatLngBoundsParamPadding;

    /**
     * Each bounds update has its own bounds field, so a NEW_LATLNG_BOUNDS_RECT message leaves
     * newLatLngBoundsParamBounds null unless the caller sets it too.
     */
    public LatLngBounds newLatLngBoundsRectParamBounds;
    public int newLatLngBoundsRectParamPaddingLeft;
    public int newLatLngBoundsRectParamPaddingRight;
    public int newLatLngBoundsRectParamPaddingTop;
    public int newLatLngBoundsRectParamPaddingBottom;

    public LatLngBounds newLatLngBoundsSizeParamBounds;
    public int newLatLngBoundsSizeParamWidth;
    public int newLatLngBoundsSizeParamHeight;
    public int newLatLngBoundsSizeParamPadding;

    public LatLngBounds newLatLngBoundsHorizontalVerticalParamBounds;
    public int newLatLngBoundsHorizontalVerticalParamPaddingHorizontal;
    public int newLatLngBoundsHorizontalVerticalParamPaddingVertical;

    /**
     * No parameter is checked here.
     */
    public CameraUpdateMessage(int type) {
        this.type = type;
    }
}
