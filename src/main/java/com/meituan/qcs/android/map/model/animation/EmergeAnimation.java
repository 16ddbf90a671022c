/*
 * Describes an EMERGE animation at the given position, which is stored as is; a null position is
 * accepted.
 */
package com.meituan.qcs.android.map.model.animation;

import com.meituan.qcs.android.map.model.LatLng;

public class EmergeAnimation extends Animation {
    private LatLng position = null;

    public EmergeAnimation(LatLng latLng) {
        animationType = AnimationType.EMERGE;
        this.position = latLng;
    }

    public LatLng getPosition() {
        return position;
    }
}
