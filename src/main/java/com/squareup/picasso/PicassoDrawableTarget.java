/*
 * Forwards successful and failed drawable loads to an attached DrawableImageViewTarget while
 * enabled; its other callbacks do nothing.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

public class PicassoDrawableTarget {
    boolean enabled;
    com.bumptech.glide.request.target.Target target;
    /**
     * Stays null unless set from within this package, in which case setDrawableWithAnimation
     * places the drawable without animation.
     */
    GlideAnimation<? super GlideDrawable> animation;

    /**
     * enabled starts false with this constructor, so loads are ignored until setEnabled(true).
     */
    public PicassoDrawableTarget() {
    }

    public PicassoDrawableTarget(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }

    public void setRequest(RequestProxy request) {
    }

    public void onPrepareLoad(Drawable drawable) {
    }

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (!enabled)
            return;
        // A target of any other type is skipped without notice.
        if (target != null && target instanceof DrawableImageViewTarget) {
            ((DrawableImageViewTarget) target).setDrawable(errorDrawable);
        }
    }

    public void onDrawableLoaded(final GlideDrawable drawable, final Picasso.LoadedFrom loadedFrom) {
        if (!enabled)
            return;
        if (target != null && target instanceof DrawableImageViewTarget) {
            ((DrawableImageViewTarget) target).setDrawableWithAnimation(drawable, animation);
        }
    }

    public void onLoadingDrawable(final Drawable drawable) {
    }
}
