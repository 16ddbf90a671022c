/*
 * Callback that builds a loading view from an inflater, and also returns an ImageView and an
 * AnimationDrawable.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public interface OnLoadingListener {

    View createLoadingView(LayoutInflater inflater);

    ImageView getLoadingImage();

    AnimationDrawable getLoadingAnimation();
}
