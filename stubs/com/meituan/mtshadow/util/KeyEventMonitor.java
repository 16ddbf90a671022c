// Stand-in for the MTShadow risk SDK's key monitor: counts each key press (a released key) on
// its view and hands the event on to the view's own key listener.
package com.meituan.mtshadow.util;

import android.view.KeyEvent;
import android.view.View;

public class KeyEventMonitor implements View.OnKeyListener {
    public View.OnKeyListener listener;
    private final int viewHash;
    private final String tag;

    public KeyEventMonitor(int viewHash, String tag) {
        this.viewHash = viewHash;
        this.tag = tag;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            UiClickCounter.countKey(viewHash);
        }
        return listener != null && listener.onKey(v, keyCode, event);
    }
}
