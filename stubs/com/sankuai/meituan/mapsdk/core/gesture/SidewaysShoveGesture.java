/*
 * Stand-in for the map SDK's own engine (SidewaysShoveGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class SidewaysShoveGesture extends MultiFingerGesture<SidewaysShoveGesture.SidewaysShoveListener> {

    private int pixelThreshold;
    private float velocityThreshold;

    public SidewaysShoveGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface SidewaysShoveListener {
    }

    public void setPixelThreshold(int pixelThresholdDimen) {
        pixelThreshold = pixelThresholdDimen;
    }

    public void setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }
}
