/*
 * Stand-in for the Tencent map SDK (TranslateAnimation): moves a marker to a point.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class TranslateAnimation extends Animation {

    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    @Override
    protected void applyEnd(Marker marker) {
        marker.setPosition(target);
    }
}
