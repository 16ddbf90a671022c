/*
 * Converts between screen pixel points and map coordinates, and gives the region the camera
 * currently shows.
 */
package com.meituan.qcs.android.map.interfaces;

import android.graphics.Point;

import com.meituan.qcs.android.map.model.LatLng;

/**
 * 屏幕坐标与经纬度的换算
 */
public interface Projection {
    Point toScreenLocation(LatLng latLng);

    LatLng fromScreenLocation(Point point);

    VisibleRegion getVisibleRegion();
}
