package com.meituan.poi.camera.ui.imageselect;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Starts a picture's pick or shot from any activity of the app and hands its result to a listener,
 * through the activity's ImageSelectBridge.
 */
public final class ImageSelector {
    private static final String TAG = "image_select_bridge";

    private final FragmentActivity activity;

    private ImageSelector(FragmentActivity activity) {
        this.activity = activity;
    }

    public static ImageSelector with(FragmentActivity activity) {
        return new ImageSelector(activity);
    }

    public void startForResult(Intent intent, int requestCode, ImageSelectBridge.ResultListener listener) {
        FragmentManager manager = activity.getSupportFragmentManager();
        ImageSelectBridge bridge = (ImageSelectBridge) manager.findFragmentByTag(TAG);
        if (bridge == null) {
            bridge = new ImageSelectBridge();
            manager.beginTransaction().add(bridge, TAG).commitNow();
        }
        bridge.startForResult(intent, requestCode, listener);
    }
}
