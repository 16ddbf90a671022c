/*
 * Glide target that puts GlideDrawables into an ImageView. It squares nearly square static images
 * to the view's width, applies the configured loop count and starts the drawable, and restarts or
 * stops it through the lifecycle callbacks. PicassoDrawableTarget also drives it directly through
 * setDrawable and setDrawableWithAnimation.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

class DrawableImageViewTarget extends ImageViewTarget<GlideDrawable> {

    /**
     * Ratios within 0.05 of 1 count as square: a 100x102 view gives about 0.980 and a 200x195
     * image about 1.026, so the image is wrapped to a 100-pixel square.
     */
    private static final float aspectTolerance = 0.05f;

    private int loopCount;
    private GlideDrawable drawable;

    public DrawableImageViewTarget(ImageView view) {
        // -1 is the loop count GlideDrawable treats as looping forever.
        this(view, -1);
    }

    public DrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void onResourceReady(final GlideDrawable resource, final GlideAnimation<? super GlideDrawable> animation) {
        setDrawableWithAnimation(resource, animation);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // A null error drawable clears the view's image.
        setDrawable(errorDrawable);
    }

    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    void setDrawableWithAnimation(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        GlideDrawable current = resource;
        // Nearly square drawables in nearly square views are squared to the view's width
        if (!current.isAnimated()) {
            // A view with zero height yields an infinite or NaN ratio, which fails the tolerance
            // test, so the drawable is left unwrapped.
            float viewRatio = ((float) view.getWidth()) / view.getHeight();
            float drawableRatio = ((float) current.getIntrinsicWidth()) / current
                    .getIntrinsicHeight();
            if (Math.abs(viewRatio - 1f) <= aspectTolerance && Math.abs(drawableRatio - 1f) <= aspectTolerance) {
                current = new SquaringDrawable(current, view.getWidth());
            }
        }
        // When an animation is given and reports that it handled the change, it has already placed
        // the drawable, so setResource is skipped.
        if (animation == null || !animation.animate(current, this)) {
            setResource(current);
        }
        // The drawable actually shown is kept, which may be the squaring wrapper, so onStart and
        // onStop can start and stop it.
        this.drawable = current;
        // The loop count is applied and start is called on every drawable shown here, whether
        // animated or not.
        current.setLoopCount(loopCount);
        current.start();
    }

    @Override
    protected void setResource(GlideDrawable resource) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onStart() {
        if (drawable != null) {
            drawable.start();
        }
    }

    @Override
    public void onStop() {
        if (drawable != null) {
            drawable.stop();
        }
    }
}
