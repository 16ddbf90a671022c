/*
 * Animates a ripple for a host view, which must forward its touches to onTouchEvent and call draw
 * from its own drawing. Each down starts a ValueAnimator from startScale to 1. Its updates store
 * the fraction and invalidate the host, and draw paints a circle around the touch point scaled by
 * that fraction, but only while the animator runs. The setters take effect from the next down.
 */
package com.meituan.android.yoda.widget.tool;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a touch ripple on its view: a circle that grows from the touch point until it covers the
 * view, while the view's own drawing goes on beneath it.
 */
public final class RippleHelper {
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long duration = 400;
    private float startScale = 0f;
    private Animator.AnimatorListener listener;
    private ValueAnimator animator;
    private float centerX;
    private float centerY;
    private float fraction;

    public RippleHelper(View view) {
        this.view = view;
        // Black at alpha 0x33, so the host stays visible under the circle.
        paint.setColor(Color.argb(0x33, 0, 0, 0));
    }

    public RippleHelper setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public RippleHelper setStartScale(float startScale) {
        this.startScale = startScale;
        return this;
    }

    public RippleHelper setAnimatorListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A touch down starts a ripple from its point; the listener hears its end or cancel.
     */
    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        // Cancels any ripple still running before the new one starts.
        reset();
        centerX = event.getX();
        centerY = event.getY();
        animator = ValueAnimator.ofFloat(startScale, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void draw(Canvas canvas) {
        if (animator != null && animator.isRunning()) {
            // Distance to the farthest corner: in a 100 x 40 view touched at (30, 10) it is
            // hypot(70, 30), about 76.2, so at fraction 1 the circle covers the whole view.
            float radius = (float) Math.hypot(Math.max(centerX, view.getWidth() - centerX),
                    Math.max(centerY, view.getHeight() - centerY));
            canvas.drawCircle(centerX, centerY, radius * fraction, paint);
        }
    }

    public void reset() {
        if (animator != null) {
            // Listeners are removed before cancel, so the listener never hears the cancel of a
            // ripple that a new touch replaced.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        fraction = 0f;
    }
}
