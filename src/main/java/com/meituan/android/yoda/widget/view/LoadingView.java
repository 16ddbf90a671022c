/*
 * A small line-drawn indicator. It paints a chevron pointing left or right (or a cross) across its
 * bounds with one Paint, whose colour and stroke width come from XML attributes and the UI config.
 * In touch mode it becomes clickable and focusable and creates a RippleHelper on attach. It then
 * forwards touches to that helper and draws the ripple beneath the lines. When the ripple
 * animation ends or is cancelled, it posts false to the back-press listener. Detaching releases
 * the ripple helper and clears that listener.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.widget.tool.RippleHelper;

public class LoadingView extends View {
    private static final String TAG = LoadingView.class.getSimpleName();

    private Paint paint = new Paint();

    // 激活色
    private int activeColor = Color.parseColor("#06C1AE");
    // 未激活色
    private int inactiveColor = Color.parseColor("#696969");

    /**
     * Stroke width in pixels; 5 unless the yoda_paint_width attribute overrides it.
     */
    private int strokeWidth = 5;

    /**
     * Flips the chevron from pointing left to pointing right.
     */
    private boolean reverse = false;
    /**
     * Turns on clicks, focus and the ripple; it is fixed at construction.
     */
    private boolean touchMode = false;
    private RippleHelper rippleHelper = null;
    private boolean showCross = false;
    private int alphaValue = 255;

    private ValueAnimator animator = null;
    private ValueAnimator cancelAnimator = null;

    /**
     * Receives false after each ripple animation finishes; it is cleared on detach, so it must be
     * set again after the view is reattached.
     */
    IEventParamCallback<Boolean> backPressListener = null;

    public LoadingView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, Paint paint) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        SafeTypedArray ta = SafeTypedArray.obtain(context, attrs, R.styleable.YodaXmlConfig, defStyleAttr, 0);
        reverse = ta.getBoolean(R.styleable.YodaXmlConfig_yoda_reverse, false);
        touchMode = ta.getBoolean(R.styleable.YodaXmlConfig_yoda_touchMode, false);
        // The attribute colour replaces the built-in inactive default, but yoda_switch below
        // overrides both with the configured primary colour.
        inactiveColor = ta.getColor(R.styleable.YodaXmlConfig_yoda_paint_color, inactiveColor);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        strokeWidth = ta.getDimensionPixelOffset(R.styleable.YodaXmlConfig_yoda_paint_width, strokeWidth);
        ta.getBoolean(R.styleable.YodaXmlConfig_yoda_animate, false);
        boolean setTextColor = ta.getBoolean(R.styleable.YodaXmlConfig_yoda_switch, false);
        if (setTextColor) {
            inactiveColor = UIConfigEntrance.getUiConfig().getPrimaryColor();
        }
        ta.recycle();
        // Runs after all attributes are read, so the paint picks up the resolved stroke width and
        // colour; it also invalidates the view.
        updatePaint(showCross);
        if (touchMode) {
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

    }

    /**
     * Picks activeColor when the argument is true and inactiveColor otherwise; antialiasing and
     * stroke width are set again on every call.
     */
    private void updatePaint(boolean active) {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        if (active) {
            paint.setColor(activeColor);
        } else {
            paint.setColor(inactiveColor);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (touchMode) {
            // The helper is rebuilt on each attach because detach discards it.
            rippleHelper = new RippleHelper(this).setAnimatorListener(new Animator.AnimatorListener() {
                // The cancel path and the end path both report false to the listener.
                final void dispatchCancel() {
                    if (backPressListener != null) {
                        backPressListener.onEvent(false);
                    }
                }

                final void dispatchEnd() {
                    if (backPressListener != null) {
                        backPressListener.onEvent(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Posted so the listener runs in a later message rather than inside the
                    // animator callback.
                    post(() -> {
                        dispatchCancel();
                    });
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    post(()-> {dispatchEnd();});
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (touchMode) {
            // Only touch mode creates a helper, so only then is one reset.
            rippleHelper.reset();
            rippleHelper = null;
        }
        backPressListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (touchMode) {
            // The ripple is drawn first so the lines paint over it.
            rippleHelper.draw(canvas);
        }

        if (showCross) {
            // The cross joins opposite corners of the full bounds.
            canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
            canvas.drawLine(getWidth(), 0, 0, getHeight(), paint);
        } else {

            if (reverse) {
                // Integer division sets the points; e.g. width 30 puts x at 7 and 22, so reverse
                // draws a right-pointing chevron from the top to the middle and back down to the
                // bottom.
                canvas.drawLine(getWidth() / 4, 0, getWidth() * 3 / 4, getHeight() / 2, paint);
                canvas.drawLine(getWidth() * 3 / 4, getHeight() / 2, getWidth() / 4, getHeight(), paint);
            } else {
                // The default draws the mirror image, a left-pointing chevron.
                canvas.drawLine(getWidth() * 3 / 4, 0, getWidth() / 4, getHeight() / 2, paint);
                canvas.drawLine(getWidth() / 4, getHeight() / 2, getWidth() * 3 / 4, getHeight(), paint);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchMode) {
            // Touches feed the ripple first; the normal click handling in super then decides the
            // return value.
            rippleHelper.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        super.setAlpha(alpha);
        // Paint alpha follows the view alpha on a 0–255 scale, e.g. 0.5 gives 127 after
        // truncation.
        paint.setAlpha((int) (alpha * 255));
    }

    public void setBackPressListener(IEventParamCallback<Boolean> listener) {
        this.backPressListener = listener;
    }
}
