/*
 * Stand-in for the Tencent map SDK (AlphaAnimation): fades a marker to an alpha.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class AlphaAnimation extends Animation {

    private final float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.toAlpha = toAlpha;
    }

    @Override
    protected void applyEnd(Marker marker) {
        marker.setAlpha(toAlpha);
    }
}
