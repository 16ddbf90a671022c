/*
 * Converts between LatLng and screen points in both directions, and gives the region the camera
 * shows now.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.graphics.Point;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;

public interface IProjection {

    Point toScreenLocation(LatLng latLng);

    LatLng fromScreenLocation(Point point);

    VisibleRegion getVisibleRegion();
}
