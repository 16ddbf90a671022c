/*
 * Adapts an Activity to the container's screen interface: each call goes straight to the wrapped
 * activity, its window or its launch intent, and UIUtil decides whether the screen is still alive.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.sankuai.meituan.android.knb.util.UIUtil;

/**
 * The screen that holds a container, as an Activity.
 */
class KnbActivityHandler implements IKnbActivityHandler {

    private final Activity activity;

    KnbActivityHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Intent getIntent() {
        return activity.getIntent();
    }

    @Override
    public void setSize(int width, int height) {
        // A width or height of zero or less means fill the parent, so setSize(0, 400) gives a
        // full-width window 400 pixels high.
        activity.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void finish() {
        activity.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isActive() {
        return UIUtil.isActivityAlive(activity);
    }
}
