/*
 * Stand-in for the map SDK's own engine (TwoFingerTapGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class TwoFingerTapGesture extends MultiFingerGesture<TwoFingerTapGesture.TapListener> {

    private int movementThreshold;
    private long tapTimeout;

    public TwoFingerTapGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface TapListener {
    }

    public void setMovementThreshold(int movementThresholdDimen) {
        movementThreshold = movementThresholdDimen;
    }

    public void setTapTimeout(long tapTimeout) {
        this.tapTimeout = tapTimeout;
    }
}
