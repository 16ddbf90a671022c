/*
 * Stand-in for the map SDK's own engine (ScaleGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class ScaleGesture extends MultiFingerGesture<ScaleGesture.ScaleListener> {

    private int spanSinceStartThreshold;

    public ScaleGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface ScaleListener {
    }

    public void setSpanSinceStartThreshold(int spanSinceStartThresholdDimen) {
        spanSinceStartThreshold = spanSinceStartThresholdDimen;
    }
}
