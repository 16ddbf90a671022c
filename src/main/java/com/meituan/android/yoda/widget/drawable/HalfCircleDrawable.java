/*
 * Draws a spinner made of two arcs that are point-symmetric about the centre of arcRect, each led
 * by a short straight tail, with the whole canvas rotated by the rotation field. setSpinning
 * lazily builds an endlessly repeating linear 0 to 360 animator lasting 700 ms. Its updates write
 * rotation and invalidate, so each frame redraws at the new angle. release ends that animator and
 * drops it; a later setSpinning builds a fresh one.
 */
package com.meituan.android.yoda.widget.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.animation.LinearInterpolator;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.util.Utils;

/**
 * 具有旋转动画效果的Drawable，绘制上下两段关于圆心对称的弧线
 */
public final class HalfCircleDrawable extends Drawable implements IFinalizer {

    private static final String TAG = HalfCircleDrawable.class.getSimpleName();

    /**
     * bounds is the raw drawable area and drives the intrinsic size; arcRect is bounds inset by
     * padding so the stroke is not clipped at the edges.
     */
    private RectF bounds;
    private RectF arcRect;
    private RectF padding;

    private Paint paint;
    private Path arcPath;
    private Path mirrorPath;
    private float rotation = 0f;
    private ValueAnimator animator;
    /**
     * draw only uses the magnitude of this angle, so the tail geometry assumes the arc begins
     * above the horizontal centre line.
     */
    @FloatRange(from = -90f, to = 0f)
    private float startAngle = -5f;
    private float sweepAngle = 140f;
    private float strokeWidth = 1f;
    /**
     * Divisor for the tail length: with spacing 4 each tail is a quarter of the arc width.
     */
    private static final int spacing = 4;
    private static final int arcOffset = 25;

    public HalfCircleDrawable() {
        bounds = new RectF();
        arcRect = new RectF();
        arcPath = new Path();
        mirrorPath = new Path();
        strokeWidth = Utils.spToPx(strokeWidth);

        paint = new Paint();
        paint.setColor(Color.parseColor("#06c1ae"));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        // Default inset of 1 dp on every side, replaced by setStrokeWidth.
        final float padVal = Utils.dpToPx(1);
        padding = new RectF(padVal, padVal, padVal, padVal);
    }

    private void updateRects(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        arcRect.set(left + padding.left, top + padding.top, right - padding.right, bottom - padding.bottom);
    }

    /**
     * The animator is built with ofFloat, so the animated value is a Float in 0 to 360 degrees.
     */
    private void updateRotation(ValueAnimator valueAnimator) {
        rotation = (float) valueAnimator.getAnimatedValue();
        invalidateSelf();
    }

    // 设置画笔宽度
    @UiThread
    public HalfCircleDrawable setStrokeWidth(final int dp) {
        // The new padding only reaches arcRect on the next setBounds, since updateRects is the one
        // place that applies it.
        strokeWidth = Utils.dpToPx(dp);
        paint.setStrokeWidth(strokeWidth);
        padding = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        invalidateSelf();
        return this;
    }

    @Override
    @UiThread
    public void release() {
        // Ending rather than cancelling jumps the animation to its end value before the reference
        // is dropped.
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    @UiThread
    public void setSpinning(boolean spinning) {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(700);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> updateRotation(animation));
        }

        // Stopping also uses end, which leaves rotation at 360, drawn the same as 0.
        if (spinning) {
            animator.start();
        } else {
            animator.end();
        }
    }

    @UiThread
    public HalfCircleDrawable setColor(final int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Save and the matching restore keep the rotation from leaking into whatever the caller
        // draws next.
        canvas.save();
        // The pivot is the centre of arcRect, which is also the centre of the arcs.
        canvas.rotate(rotation, arcRect.centerX(), arcRect.centerY());
        // These offsets place (rightX, rightY) on the circle at startAngle; for width 100 and
        // startAngle -5, xOffset ≈ 0.19 and yOffset ≈ 4.36.
        final float xOffset = (float) (arcRect.width() * (1 - Math.cos(Math.abs(startAngle) * Math.PI / 180)) / 2);
        final float yOffset = (float) (arcRect.width() * Math.sin(Math.abs(startAngle) * Math.PI / 180) / 2);
        // The tail leaves the arc start at 2·|startAngle| + arcOffset degrees, 35 by default; for
        // width 100 it steps about 20.5 left and 14.3 down.
        final float headXOffset = (float) (arcRect.width() * Math.cos((2 * Math.abs(startAngle) + arcOffset) * Math.PI / 180) / spacing);
        final float headYOffset = (float) (arcRect.width() * Math.sin((2 * Math.abs(startAngle) + arcOffset) * Math.PI / 180) / spacing);
        float rightX = arcRect.right - xOffset;
        float rightY = arcRect.centerY() - yOffset;
        float leftX = rightX - headXOffset;
        float leftY = rightY + headYOffset;

        /* draw up arc */
        arcPath.reset();
        arcPath.moveTo(leftX, leftY);
        arcPath.lineTo(rightX, rightY);
        // addArc begins a new contour at the arc start, which is the tail's end point, so the two
        // pieces meet there.
        arcPath.addArc(arcRect, startAngle, sweepAngle);
        canvas.drawPath(arcPath, paint);

        /* draw down arc */
        mirrorPath.reset();
        // 取点(leftX, leftY)和点(rightX, rightY)关于圆心的对称点
        Point mirrorLeft = Point.reflect(leftX, leftY, arcRect.centerX(), arcRect.centerY());
        // Point.reflect returns one shared instance, so mirrorLeft's coordinates must be used
        // before the next reflect call overwrites them.
        mirrorPath.moveTo(mirrorLeft.x, mirrorLeft.y);
        Point mirrorRight = Point.reflect(rightX, rightY, arcRect.centerX(), arcRect.centerY());
        mirrorPath.lineTo(mirrorRight.x, mirrorRight.y);
        // Adding 180 degrees to the start angle gives the same arc turned half a circle about the
        // centre.
        mirrorPath.addArc(arcRect, 180 + startAngle, sweepAngle);
        canvas.drawPath(mirrorPath, paint);
        canvas.restore();
    }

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

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateRects(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        updateRects(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    // 内部类，对点进行封装
    private static class Point {
        float x, y;

        /**
         * A single static instance avoids allocating during draw, at the cost of every reflect
         * result overwriting the last.
         */
        private static Point shared = new Point();

        /**
         * Reflecting through (cx, cy) maps (x, y) to (2cx - x, 2cy - y); with centre 50,50, the
         * point 90,40 becomes 10,60.
         */
        static Point reflect(float x, float y, float cx, float cy) {
            return shared.set(2 * cx - x, 2 * cy - y);
        }

        Point set(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }
}
