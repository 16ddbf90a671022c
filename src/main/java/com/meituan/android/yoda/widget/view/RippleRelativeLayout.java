/*
 * A RelativeLayout that shows a touch ripple behind its children and fires an event callback once
 * per touch after the ripple finishes. The RippleHelper exists only while the view is attached. It
 * is built on attach with a 250 ms duration and a 0.3 start scale, fed touch events, drawn in
 * dispatchDraw, and released on detach along with the callback. A touch down arms the
 * rippleFinished flag. The first animation end or cancel after that disarms it and posts the
 * callback.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.widget.tool.RippleHelper;

public class RippleRelativeLayout extends RelativeLayout {

    private static final String TAG = RippleRelativeLayout.class.getSimpleName();

    /**
     * Null before attach and after detach; dispatchDraw and onTouchEvent use it directly, so they
     * rely on the view being attached.
     */
    private RippleHelper rippleHelper = null;

    IEventCallback callback;

    /**
     * True while no touch is pending. A down sets it false and the first end or cancel sets it
     * back, so repeated animator callbacks for one touch give only one event.
     */
    boolean rippleFinished = true;



    public RippleRelativeLayout(Context context) {
        super(context);
    }

    public RippleRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Returns this so the call can be chained after construction.
     */
    public RippleRelativeLayout setEventCallback(IEventCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Calls the callback only if one is set at the moment it runs.
     */
    Runnable callbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onEvent();
            }
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Drawing the ripple before super places it under the children.
        rippleHelper.draw(canvas);

        super.dispatchDraw(canvas);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rippleHelper = new RippleHelper(this).setDuration(250)
                .setStartScale(0.3f)
                .setAnimatorListener(new Animator.AnimatorListener() {

                    final void dispatchCancel() {
                        if (callback != null) {
                            callback.onEvent();
                        }
                    }

                    final void dispatchEnd() {
                        if (callback != null) {
                            callback.onEvent();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // With no callback set, the flag stays false, so a callback set before a
                        // later end or cancel would still fire once.
                        if (callback != null && !rippleFinished) {
                            rippleFinished = true;
                            // Removes any pending callbackRunnable so the callback is not also
                            // delivered from that path.
                            removeCallbacks(callbackRunnable);
                            // Posted so the callback runs after the animator callback has
                            // returned.
                            post(() -> {
                                dispatchCancel();
                            });
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (callback != null && !rippleFinished) {
                            rippleFinished = true;
                            removeCallbacks(callbackRunnable);
                            post(() -> {
                                dispatchEnd();
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        rippleHelper.reset();
        rippleHelper = null;
        // A callback must be set again after the view is reattached.
        callback = null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down arms the flag; moves and ups leave it unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleFinished = false;
        }
        rippleHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
