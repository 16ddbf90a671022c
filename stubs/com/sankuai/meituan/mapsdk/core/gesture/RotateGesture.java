/*
 * Stand-in for the map SDK's own engine (RotateGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class RotateGesture extends MultiFingerGesture<RotateGesture.RotateListener> {

    private float angleThreshold;

    public RotateGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface RotateListener {
    }

    public void setAngleThreshold(float angleThreshold) {
        this.angleThreshold = angleThreshold;
    }
}
