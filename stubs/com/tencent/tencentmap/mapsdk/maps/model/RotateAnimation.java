/*
 * Stand-in for the Tencent map SDK (RotateAnimation): turns a marker to an angle about a pivot.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class RotateAnimation extends Animation {

    private final float toDegree;

    public RotateAnimation(float fromDegree, float toDegree, float pivotX, float pivotY, float pivotZ) {
        this.toDegree = toDegree;
    }

    @Override
    protected void applyEnd(Marker marker) {
        marker.setRotation(toDegree);
    }
}
