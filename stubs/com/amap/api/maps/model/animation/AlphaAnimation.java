/*
 * Stand-in for the AMap SDK (AlphaAnimation): fades a marker; with nothing drawn, it ends at once.
 */
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.Marker;

public class AlphaAnimation extends Animation {

    private final float fromAlpha;
    private final float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    /**
     * A fade changes nothing that the marker keeps; the visible state stays as it is.
     */
    @Override
    protected void applyEnd(Marker marker) {
    }
}
