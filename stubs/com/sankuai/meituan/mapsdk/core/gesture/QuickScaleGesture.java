/*
 * Stand-in for the map SDK's own engine (QuickScaleGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class QuickScaleGesture extends BaseGesture<QuickScaleGesture.QuickScaleListener> {

    public QuickScaleGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface QuickScaleListener {
    }
}
