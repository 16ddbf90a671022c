/*
 * Holds the start and end scale factors of a marker animation, one pair per axis, and tags itself
 * SCALE so code reading an Animation's type knows which getters apply.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

/**
 * Scales a marker from one size to another, each axis by its own factor.
 */
public class ScaleAnimation extends Animation {
    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;

    /**
     * The type tag is set after super(), and the four factors are kept exactly as passed, since no
     * check rejects zero or negative values.
     */
    public ScaleAnimation(float fromX, float fromY, float toX, float toY) {
        super();
        this.type = AnimationType.SCALE;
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
