// Stand-in for the MTShadow risk SDK's touch monitor: counts each tap (a lifted finger) on its
// view and hands the event on to the view's own touch listener.
package com.meituan.mtshadow.util;

import android.view.MotionEvent;
import android.view.View;

public class TouchEventMonitor implements View.OnTouchListener {
    public View.OnTouchListener listener;
    private final int viewHash;
    private final String tag;

    public TouchEventMonitor(int viewHash, String tag) {
        this.viewHash = viewHash;
        this.tag = tag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            UiClickCounter.countTouch(viewHash);
        }
        return listener != null && listener.onTouch(v, event);
    }
}
