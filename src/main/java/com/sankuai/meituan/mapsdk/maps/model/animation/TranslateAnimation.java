/*
 * An animation tagged TRANSLATE that carries one target point. The point is given at construction
 * and can be read but not replaced afterwards.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class TranslateAnimation extends Animation {

    private LatLng latLng;

    public TranslateAnimation(LatLng latLng) {
        super();
        this.type = AnimationType.TRANSLATE;
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
