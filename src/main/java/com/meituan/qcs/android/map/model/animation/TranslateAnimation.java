/*
 * Describes a TRANSLATE animation by its end coordinate only, with no start position and no null
 * check.
 */
package com.meituan.qcs.android.map.model.animation;

import com.meituan.qcs.android.map.model.LatLng;

/**
 * 平移动画
 */
public class TranslateAnimation extends Animation {
    private LatLng target;

    public TranslateAnimation(LatLng latLng) {
        this.animationType = AnimationType.TRANSLATE;
        this.target = latLng;
    }

    public LatLng getTarget() {
        return target;
    }
}
