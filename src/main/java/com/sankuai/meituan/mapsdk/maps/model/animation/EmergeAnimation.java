package com.sankuai.meituan.mapsdk.maps.model.animation;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * Lets a marker rise from a place on the map to its own.
 */
public class EmergeAnimation extends Animation {
    private final LatLng position;

    public EmergeAnimation(LatLng position) {
        super();
        this.type = AnimationType.EMERGE;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
