package com.meituan.android.edfu.cardscanner;

import android.view.KeyEvent;

/**
 * A scan page that handles key presses before its activity: true when it used the key.
 */
public interface KeyDownHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
