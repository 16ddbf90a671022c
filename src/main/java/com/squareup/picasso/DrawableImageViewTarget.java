package com.squareup.picasso;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

class DrawableImageViewTarget extends ImageViewTarget<PicassoDrawable> {

    /**
     * Both ratios must be within 0.05 of 1. For example, 100x104 gives about 0.96 and qualifies,
     * while 100x110 gives about 0.91 and does not.
     */
    private static final float aspectTolerance = 0.05f;

    private int loopCount;
    private PicassoDrawable drawable;

    public DrawableImageViewTarget(ImageView view) {
        this(view, -1);
    }

    public DrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    @Override
    public void a(final PicassoDrawable resource, final GlideAnimation<? super PicassoDrawable> animation) {
        setDrawableWithAnimation(resource, animation);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    void setDrawable(Drawable drawable) {
        b.setImageDrawable(drawable);
    }

    void setDrawableWithAnimation(PicassoDrawable resource, GlideAnimation<? super PicassoDrawable> animation) {
        PicassoDrawable current = resource;
        // Nearly square drawables in nearly square views are squared to the view's width
        if (!current.a()) {
            // A zero height gives an infinite or NaN ratio. That never passes the tolerance test,
            // so no squaring happens.
            float viewRatio = ((float) b.getWidth()) / b.getHeight();
            float drawableRatio = ((float) current.getIntrinsicWidth()) / current
                    .getIntrinsicHeight();
            if (Math.abs(viewRatio - 1f) <= aspectTolerance && Math.abs(drawableRatio - 1f) <= aspectTolerance) {
                current = new SquaringDrawable(current, b.getWidth());
            }
        }
        // When there is no animation, or it declines, the drawable is set directly.
        if (animation == null || !animation.a(current, this)) {
            a(current);
        }
        // The drawable actually shown is kept, which may be the squaring wrapper, so g and h can
        // start and stop it.
        this.drawable = current;
        current.a(loopCount);
        current.start();
    }

    @Override
    protected void a(PicassoDrawable resource) {
        ((ImageView) b).setImageDrawable(resource);
    }

    @Override
    public void g() {
        // Nothing is started or stopped before the first drawable has been set.
        if (drawable != null) {
            drawable.start();
        }
    }

    @Override
    public void h() {
        if (drawable != null) {
            drawable.stop();
        }
    }
}
