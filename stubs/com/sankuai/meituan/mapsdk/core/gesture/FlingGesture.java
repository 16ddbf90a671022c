/*
 * Stand-in for the map SDK's own engine (FlingGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class FlingGesture extends BaseGesture<FlingGesture.FlingListener> {

    public FlingGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface FlingListener {
    }
}
