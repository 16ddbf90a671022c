/*
 * Stand-in for the map SDK's own engine (MultiFingerGesture): a gesture of two fingers or more, and the least
 * span between them (a dimension resource).
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public abstract class MultiFingerGesture<L> extends BaseGesture<L> {

    protected int spanThreshold;

    protected MultiFingerGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public void setSpanThreshold(int spanThresholdDimen) {
        spanThreshold = spanThresholdDimen;
    }
}
