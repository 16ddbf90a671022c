/*
 * Draws an open chevron as two stroked segments inside the largest square centred in the
 * drawable's bounds. Both setBounds overrides pass the new edges to updateRect, which stores that
 * square. draw then rebuilds the path on every call from the square, the direction flag and
 * arrowLength, so setBounds must run before anything visible is drawn.
 */
package com.meituan.android.yoda.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.yoda.util.Utils;

/**
 * 箭头Drawable
 */
public final class ArrowDrawable extends Drawable {

    private static final String TAG = ArrowDrawable.class.getSimpleName();

    private RectF bounds = new RectF();

    private Paint paint;

    private Path path = new Path();

    /**
     * Arrow height in pixels; zero or less makes draw size the arrow from the square instead.
     */
    private float arrowLength = 0f;
    private boolean pointLeft = false;

    public ArrowDrawable() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#333333"));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.dpToPx(2));
    }

    /**
     * The square's side is the shorter dimension; for bounds 0,0,100,60 the centre is 50,30, the
     * half side 30 and the square 20,0,80,60.
     */
    private void updateRect(int left, int top, int right, int bottom) {
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float halfRectWidth;
        if ((right - left) > (bottom - top)) {
            halfRectWidth = (bottom - top) / 2f;
        } else {
            halfRectWidth = (right - left) / 2f;
        }
        bounds.set(cx - halfRectWidth, cy - halfRectWidth, cx + halfRectWidth, cy + halfRectWidth);
    }

    /**
     * Nothing clears this flag, so the choice holds for the life of the instance; with it set,
     * draw puts the apex to the right of the open ends.
     */
    public ArrowDrawable pointLeft() {
        pointLeft = true;
        return this;
    }

    public ArrowDrawable setStrokeWidth(float width) {
        paint.setStrokeWidth(Utils.dpToPx(width));
        return this;
    }

    public ArrowDrawable setColor(int color) {
        paint.setColor(color);
        return this;
    }

    /**
     * Takes dp like setStrokeWidth; zero or less keeps draw on the square-filling shape.
     */
    public ArrowDrawable setArrowLength(float length) {
        arrowLength = Utils.dpToPx(length);
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The path is reused across draws, so it is cleared first or old segments would be drawn
        // again.
        path.reset();
        if (pointLeft) {
            // Without a length the arrow spans the square's full height and its middle half
            // across, apex at three quarters of the width.
            if (arrowLength <= 0) {
                path.moveTo(bounds.left + bounds.width() / 4f, bounds.top);
                path.lineTo(bounds.left + bounds.width() * 3 / 4f, bounds.centerY());
                path.lineTo(bounds.left + bounds.width() / 4f, bounds.bottom);
            } else {
                // With length L the arrow is L tall and L/2 wide about the centre; for L = 20 the
                // points are (cx-5, cy-10), (cx+5, cy), (cx-5, cy+10).
                path.moveTo(bounds.centerX() - arrowLength / 4f, bounds.centerY() - arrowLength / 2f);
                path.lineTo(bounds.centerX() + arrowLength / 4f, bounds.centerY());
                path.lineTo(bounds.centerX() - arrowLength / 4f, bounds.centerY() + arrowLength / 2f);
            }
        } else {
            if (arrowLength <= 0) {
                path.moveTo(bounds.left + bounds.width() * 3 / 4f, bounds.top);
                path.lineTo(bounds.left + bounds.width() / 4f, bounds.centerY());
                path.lineTo(bounds.left + bounds.width() * 3 / 4f, bounds.bottom);
            } else {
                path.moveTo(bounds.centerX() + arrowLength / 4f, bounds.centerY() - arrowLength / 2f);
                path.lineTo(bounds.centerX() - arrowLength / 4f, bounds.centerY());
                path.lineTo(bounds.centerX() + arrowLength / 4f, bounds.centerY() + arrowLength / 2f);
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Before setBounds the square is empty, so the base Drawable value is reported; afterwards,
     * the square's side truncated to int.
     */
    @Override
    public int getIntrinsicHeight() {
        return bounds.height() == 0f ? super.getIntrinsicHeight() : (int) bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width() == 0f ? super.getIntrinsicWidth() : (int) bounds.width();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha lives in the paint's colour, so a later setColor replaces it.
     */
    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateRect(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        updateRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
