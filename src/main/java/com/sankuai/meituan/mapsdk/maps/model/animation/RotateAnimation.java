package com.sankuai.meituan.mapsdk.maps.model.animation;

/**
 * Turns a marker from one angle to another, in degrees.
 */
public class RotateAnimation extends Animation {
    private final float fromDegree;
    private final float toDegree;
    private float pivotX;
    private float pivotY;
    private float pivotZ;

    public RotateAnimation(float fromDegree, float toDegree) {
        super();
        this.type = AnimationType.ROTATE;
        this.fromDegree = fromDegree;
        this.toDegree = toDegree;
    }

    /**
     * Turns about the pivot (x, y, z) instead of the marker's anchor.
     */
    public RotateAnimation(float fromDegree, float toDegree, float pivotX, float pivotY, float pivotZ) {
        this(fromDegree, toDegree);
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    public float getPivotx() {
        return pivotX;
    }

    public float getPivoty() {
        return pivotY;
    }

    public float getPivotz() {
        return pivotZ;
    }

    public float getFromDegree() {
        return fromDegree;
    }

    public float getToDegree() {
        return toDegree;
    }
}
