/*
 * A FrameLayout that holds a single centered ImageView as the pull header's picture, and the pull
 * Mode it was built for, which getMode reads back.
 */
package com.dianping.titans.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The pull header: one image, the default one until the pull reaches its end (pull-end image)
 * or the refresh runs (loading image).
 */
public class LoadingLayout extends FrameLayout {

    public enum ImageType {
        IMAGE
    }

    private final PullToRefreshBase.Mode mode;
    private final ImageView imageView;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        // Passes no drawables and a resource id of 0, so a header made this way starts with no
        // image at all.
        this(context, mode, ImageType.IMAGE, null, null, 0);
    }

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, ImageType imageType,
            Drawable loadingDrawable, Drawable pullEndDrawable, int defaultResId) {
        super(context);
        this.mode = mode;
        imageView = new ImageView(context);
        // A zero id means no default image, and the ImageView is then left empty.
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public PullToRefreshBase.Mode getMode() {
        return mode;
    }
}
