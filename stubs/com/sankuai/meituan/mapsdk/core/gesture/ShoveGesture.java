/*
 * Stand-in for the map SDK's own engine (ShoveGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class ShoveGesture extends MultiFingerGesture<ShoveGesture.ShoveListener> {

    private int pixelThreshold;
    private float velocityThreshold;

    public ShoveGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface ShoveListener {
    }

    public void setPixelThreshold(int pixelThresholdDimen) {
        pixelThreshold = pixelThresholdDimen;
    }

    public void setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }
}
