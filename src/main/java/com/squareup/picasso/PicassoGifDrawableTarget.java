/*
 * Holds a Glide target for GIF loads, readable and settable only from this package, with GIF load
 * callbacks that all do nothing here and that subclasses may override.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;

public class PicassoGifDrawableTarget {

    private com.bumptech.glide.request.target.Target target;

    public PicassoGifDrawableTarget() {
    }

    com.bumptech.glide.request.target.Target getTarget() {
        return target;
    }

    void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }

    public void setRequest(RequestProxy request) {
    }

    public void onPrepareLoad(Drawable drawable) {
    }

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    public void onGifLoaded(final PicassoGifDrawable gifDrawable, final Picasso.LoadedFrom loadedFrom) {
    }

    public void onLoadingDrawable(Drawable drawable) {
    }
}
