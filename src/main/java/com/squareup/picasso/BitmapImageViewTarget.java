/*
 * Holds a Glide target set from within this package and provides bitmap and drawable load
 * callbacks that all do nothing here, for subclasses to override; it does not extend BaseTarget.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapImageViewTarget {

    com.bumptech.glide.request.target.Target target;

    void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }

    public void onBitmapLoaded(Bitmap bitmap) {
    }

    public void onPrepareLoad(Drawable drawable) {
    }

    public void onBitmapFailed(Exception e, Drawable drawable) {
    }

    public void onBitmapReady(Bitmap bitmap) {

    }

    public void onDrawableLoaded(final Drawable drawable) {
    }

    public void onLoadingDrawable(final Drawable drawable) {
    }
}
