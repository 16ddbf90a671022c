/*
 * Describes a SCALE animation by start and end factors for x and y, kept apart so the two axes can
 * scale differently; none of the four is checked.
 */
package com.meituan.qcs.android.map.model.animation;

/**
 * 缩放动画
 */
public class ScaleAnimation extends Animation {

    private float fromX;
    private float fromY;

    private float toX;
    private float toY;

    public ScaleAnimation(float fromX, float fromY, float toX, float toY) {
        this.animationType = AnimationType.SCALE;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    public float getFromX() {
        return fromX;
    }

    public float getFromY() {
        return fromY;
    }

    public float getToX() {
        return toX;
    }

    public float getToY() {
        return toY;
    }

}
