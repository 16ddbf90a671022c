/*
 * Stand-in for the Tencent map SDK (ScaleAnimation): scales a marker's icon; with nothing drawn, its end
 * state leaves the marker as it is.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class ScaleAnimation extends Animation {

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }

    @Override
    protected void applyEnd(Marker marker) {
    }
}
