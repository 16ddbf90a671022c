/*
 * Stand-in for the map SDK's own engine (MoveGesture): see BaseGesture.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;

public class MoveGesture extends BaseGesture<MoveGesture.MoveListener> {

    public MoveGesture(Context context, AndroidGesturesManager gesturesManager) {
        super(context, gesturesManager);
    }

    public interface MoveListener {
    }
}
