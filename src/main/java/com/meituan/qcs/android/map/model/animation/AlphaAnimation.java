/*
 * Describes an ALPHA animation by a start and an end opacity, both stored exactly as given with no
 * range check.
 */
package com.meituan.qcs.android.map.model.animation;

/**
 * 透明度动画
 */
public class AlphaAnimation extends Animation {
    private float fromAlpha;
    private float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.animationType = AnimationType.ALPHA;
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
