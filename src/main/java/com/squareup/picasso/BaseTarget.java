/*
 * Holds a Glide target set from within this package and offers load callbacks that all do nothing,
 * so subclasses override only the ones they need.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SizeReadyCallback;

public class BaseTarget {

    com.bumptech.glide.request.target.Target target;

    void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }

    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
    }

    public void onPrepareLoad(Drawable drawable) {
    }

    public void onSizeReady(SizeReadyCallback cb) {
    }

    public void onBitmapFailed(Exception e, Drawable drawable) {
    }
}
