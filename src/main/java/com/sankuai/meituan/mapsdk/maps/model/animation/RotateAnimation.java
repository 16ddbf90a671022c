package com.sankuai.meituan.mapsdk.maps.model.animation;

/**
 * Turns a marker from one angle to another, in degrees.
 */
public class RotateAnimation extends Animation {
    private final float fromDegree;
    private final float toDegree;

    public RotateAnimation(float fromDegree, float toDegree) {
        super();
        this.type = AnimationType.ROTATE;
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
