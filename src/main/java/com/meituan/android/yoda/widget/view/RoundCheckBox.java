/*
 * A square, round-cornered check box that shows one of two looks: unchecked, it draws a bitmap
 * scaled into the padding-inset rect; checked, it draws a filled circle in the paint colour with a
 * checked bitmap on top. Each constructor loads only the unchecked bitmap, and the checked bitmap
 * and default paint are created lazily on the first checked draw. setChecked acts only when the
 * state changes, posts the callback to the view's message queue and invalidates, while onLayout
 * keeps the drawing rect in step with size and padding.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.Utils;

/**
 * 正方形的圆角带对勾的Checkbox, 可设置图像.
 * 长和宽会按照 (content size change low size) 的规则自适应大小.
 */
public class RoundCheckBox extends View {

    /**
     * Decoded in every constructor; stays null if decoding throws, and then the unchecked state
     * draws nothing.
     */
    private Bitmap normalBitmap = null;
    private Bitmap checkedBitmap = null;
    private Paint paint = null;
    /**
     * Padding-inset drawing area; it stays empty until the first layout that reports a change.
     */
    private RectF rect = new RectF();

    private IEventParamCallback<Boolean> callback = null;
    private boolean checked = false;

    public RoundCheckBox(Context context) {
        super(context);
        loadNormalBitmap();
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadNormalBitmap();
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadNormalBitmap();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadNormalBitmap();
    }

    /**
     * Decoding failures are swallowed, so a missing resource yields a blank unchecked state
     * instead of a crash.
     */
    private void loadNormalBitmap() {
        try {
            normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yoda_roundcheckbox_bg_normal);
        } catch (Exception e) {

        }
    }

    /*
     确保在checked时保证paint和checked图像的颜色一致
     */
    private void ensureCheckedResources() {
        // A paint already set by setPaintColor is kept, so a custom colour survives the lazy
        // initialisation.
        if(paint == null) {
            // 如果在checked之前设置了色彩, paint会复用
            initPaint(Color.parseColor("#06c1ae"));
        }
        if(checkedBitmap == null) {
            checkedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yoda_drawable_roundcheckbox_bg_checked);
        }
    }

    private void initPaint(@ColorInt int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    /**
     * Reads checked when the posted runnable runs, not when it was posted, so two quick toggles
     * post two runnables that both report the final state.
     */
    final void notifyCallback() {
        //callback一定不为空
        callback.onEvent(checked);
    }

    /**
     * Replaces the paint used for the checked circle, and redraws so the change shows at once if
     * already checked.
     */
    public RoundCheckBox setPaintColor(@ColorInt int color) {
        initPaint(color);
        invalidate();
        return this;
    }

    public RoundCheckBox setCallback(IEventParamCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    public RoundCheckBox setChecked(boolean checked) {
        if(this.checked != checked) {//只在发生改变的时候处理
            this.checked = checked;
            if (callback != null) {
                // Posting defers the callback until after setChecked and the current event
                // handling return.
                post(() -> notifyCallback());
            }
            invalidate();
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!checked) {
            if(normalBitmap != null) {
                canvas.drawBitmap(normalBitmap, null, rect, null);
            }
        } else {
            ensureCheckedResources();
            // On Lollipop and later the circle fills the whole view and ignores padding, whereas
            // older versions draw it inside the padding-inset rect.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawArc(0, 0, getWidth(), getHeight(), 0, 360, true, paint);
            } else {
                canvas.drawArc(rect, 0, 360, true, paint);
            }
            if(checkedBitmap != null) {
                canvas.drawBitmap(checkedBitmap, null, rect, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rect is recomputed only when the bounds change, so padding changed alone does not
        // move the drawing.
        if(changed) {
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int defaultContentSize = (int) Utils.dpToPx(20);
        int width = 0;
        int height = 0;
        // Wrap-content and unspecified modes fall back to a 20dp default, while an exact size is
        // used as given.
        if(MeasureSpec.AT_MOST == MeasureSpec.getMode(widthMeasureSpec) || MeasureSpec.UNSPECIFIED == MeasureSpec.getMode(widthMeasureSpec)) {
            width = defaultContentSize;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if(MeasureSpec.AT_MOST == MeasureSpec.getMode(heightMeasureSpec) || MeasureSpec.UNSPECIFIED == MeasureSpec.getMode(heightMeasureSpec)) {
            height = defaultContentSize;
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Taking the smaller side keeps the view square: an exact 100px width with an exact 60px
        // height measures as 60×60.
        width = height = (height > width) ? width : height;
        setMeasuredDimension(width, height);
    }
}
