/*
 * Describes a rotation between two angles in degrees. The constructor tags it
 * AnimationType.ROTATE, so code holding an Animation can tell its kind.
 */
package com.meituan.qcs.android.map.model.animation;

/**
 * 旋转动画
 */
public class RotateAnimation extends Animation {

    private float fromDegree;
    private float toDegree;

    public RotateAnimation(float fromDegree, float toDegree) {
        this.animationType = AnimationType.ROTATE;
        this.fromDegree = fromDegree;
        this.toDegree = toDegree;
    }

    public float getFromDegree() {
        return fromDegree;
    }

    public float getToDegree() {
        return toDegree;
    }
}
