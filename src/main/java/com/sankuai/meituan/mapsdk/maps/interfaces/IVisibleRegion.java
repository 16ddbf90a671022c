/*
 * Gives the four corners of the visible area, near and far, left and right, plus its LatLngBounds.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

public interface IVisibleRegion {

    LatLngBounds getLatLngBounds();

    LatLng getNearLeft();

    LatLng getNearRight();

    LatLng getFarLeft();

    LatLng getFarRight();


}
