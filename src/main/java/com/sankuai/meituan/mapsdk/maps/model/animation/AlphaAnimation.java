/*
 * Stores a fade's start and end opacity, fixed at construction, and tags itself with the ALPHA
 * type.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

/**
 * Fades a marker from one opacity to another.
 */
public class AlphaAnimation extends Animation {
    private final float fromAlpha;
    private final float toAlpha;

    /**
     * Values are kept as given, and nothing limits them to the range 0 to 1.
     */
    public AlphaAnimation(float fromAlpha, float toAlpha) {
        super();
        this.type = AnimationType.ALPHA;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    public float getFromAlpha() {
        return fromAlpha;
    }

    public float getToAlpha() {
        return toAlpha;
    }
}
