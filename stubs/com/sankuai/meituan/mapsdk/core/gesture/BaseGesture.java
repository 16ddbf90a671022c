/*
 * Stand-in for the map SDK's own engine (BaseGesture, its gesture detectors), which is not in the program: a
 * detector keeps its listener and thresholds; telling a gesture from the touches is the engine's, so none is
 * recognised and no touch is consumed.
 */
package com.sankuai.meituan.mapsdk.core.gesture;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGesture<L> {

    protected final Context context;
    protected final AndroidGesturesManager gesturesManager;
    protected L listener;

    protected BaseGesture(Context context, AndroidGesturesManager gesturesManager) {
        this.context = context;
        this.gesturesManager = gesturesManager;
    }

    public void addListener(L listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
