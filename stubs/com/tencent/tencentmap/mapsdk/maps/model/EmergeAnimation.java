/*
 * Stand-in for the Tencent map SDK (EmergeAnimation): a marker grows out of a point to its own place,
 * where it ends.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class EmergeAnimation extends Animation {

    public EmergeAnimation(LatLng start) {
    }

    @Override
    protected void applyEnd(Marker marker) {
    }
}
