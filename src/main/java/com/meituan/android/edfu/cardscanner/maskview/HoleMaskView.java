/*
 * Fills the whole view with a mask color except a rounded-rectangle hole, and strokes bracket-like
 * corners around that hole. setHoleParams builds three things from the given params: the hole's
 * clip path, the stroke paint, and a border path of four corner arcs with short straight tails.
 * onDraw paints the mask outside the clip path and then strokes the border. Nothing is drawn until
 * setHoleParams has run once, because onDraw returns early while any of the three objects is null.
 */
package com.meituan.android.edfu.cardscanner.maskview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * <p>蒙层扣洞，实现为圆角矩形</p>
 */
public class HoleMaskView extends FrameLayout {

    /**
     * 除开中间扣洞外的蒙层颜色
     */
    private int maskColor;

    /**
     * 扣洞边框的画笔
     */
    private Paint holePaint;

    /**
     * 裁剪出中间扣洞的path
     */
    private Path clipPath;

    /**
     * 扣洞边缘的绘制路径
     */
    private Path borderPath;

    public HoleMaskView(@NonNull Context context) {
        this(context, null);
    }

    public HoleMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // FrameLayout skips onDraw by default, and clearing this flag lets the mask be painted.
        setWillNotDraw(false);
    }

    /**
     * 设置要扣的洞
     *
     * @param holeParams 解释参考对应字段说明
     */
    public void setHoleParams(HoleParams holeParams) {
        // holeParams and its rect must be non-null. The values are copied into paths and paint
        // here, so later edits to the params take effect only after another call.
        RectF rectF = holeParams.rect;
        float holeRadius = holeParams.radius;
        int borderWidth = holeParams.strokeWidth;
        int borderColor = holeParams.borderColor;
        maskColor = holeParams.maskColor;

        if (clipPath == null) {
            clipPath = new Path();
        }
        // The paths and paint are reused, and reset drops the previous hole before the new one is
        // added.
        clipPath.reset();
        clipPath.addRoundRect(rectF, holeRadius, holeRadius, Path.Direction.CW);

        if (holePaint == null) {
            holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        holePaint.setColor(borderColor);
        holePaint.setStyle(Paint.Style.STROKE);
        holePaint.setAntiAlias(true);
        //给一定的边宽
        holePaint.setStrokeWidth(borderWidth);

        if (borderPath == null) {
            borderPath = new Path();
        }
        float left = rectF.left;
        float top = rectF.top;
        float right = rectF.right;
        float bottom = rectF.bottom;
        // Each corner bracket extends 10 units of straight line beyond its arc along both edges.
        float lineLength = 10f;

        // A stroke is centered on its path, so insetting each edge by half the width keeps the
        // border inside the hole. A width of 6 insets by 3, and an odd width such as 5 insets by 2
        // because of the integer shift.
        int strokeWidthHalf = borderWidth >> 1;
        left += strokeWidthHalf;
        top += strokeWidthHalf;
        right -= strokeWidthHalf;
        bottom -= strokeWidthHalf;

        borderPath.reset();
        // Each corner is drawn as a tail line into the arc, a 90-degree arc, and a tail line out.
        // The next moveTo starts a separate piece, which leaves the middle of each edge undrawn.
        borderPath.moveTo(left, top + holeRadius + lineLength);
        borderPath.lineTo(left, top + holeRadius);
        // Start angles 180, 270, 0 and 90 give the top-left, top-right, bottom-right and
        // bottom-left corners in that order. forceMoveTo starts each arc exactly where the
        // preceding line ends.
        borderPath.arcTo(left, top, left + 2 * holeRadius, top + 2 * holeRadius, 180, 90, true);
        borderPath.lineTo(left + holeRadius + lineLength, top);
        borderPath.moveTo(right - holeRadius - lineLength, top);
        borderPath.lineTo(right - holeRadius, top);
        borderPath.arcTo(right - 2 * holeRadius, top, right, top + 2 * holeRadius, 270, 90, true);
        borderPath.lineTo(right, top + holeRadius + lineLength);
        borderPath.moveTo(right, bottom - holeRadius - lineLength);
        borderPath.lineTo(right, bottom - holeRadius);
        borderPath.arcTo(right - 2 * holeRadius, bottom - 2 * holeRadius, right, bottom, 0, 90, true);
        borderPath.lineTo(right - holeRadius - lineLength, bottom);
        borderPath.moveTo(left + holeRadius + lineLength, bottom);
        borderPath.lineTo(left + holeRadius, bottom);
        borderPath.arcTo(left, bottom - 2 * holeRadius, left + 2 * holeRadius, bottom, 90, 90, true);
        borderPath.lineTo(left, bottom - holeRadius - lineLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipPath == null || borderPath == null || holePaint == null) {
            return;
        }
        canvas.save();
        // DIFFERENCE limits drawing to the area outside the hole. restore then removes the clip,
        // so the border stroke can cover the hole's edge.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawColor(maskColor);
        canvas.restore();
        canvas.drawPath(borderPath, holePaint);
    }

    /**
     * Chainable holder for hole settings, where each setter returns this same instance. Unset
     * fields stay null or 0.
     */
    public static class HoleParams {

        /**
         * 要扣的洞的矩形区域
         */
        private RectF rect;

        /**
         * 代表这个{@link #rect}四个角上的圆角半径
         */
        private float radius;

        /**
         * 扣洞边缘的线型宽度
         */
        private int strokeWidth;

        /**
         * 扣洞边缘的线型颜色
         */
        private int borderColor;

        /**
         * 非扣洞部分的蒙层颜色
         */
        private int maskColor;

        public HoleParams setRect(RectF rect) {
            this.rect = rect;
            return this;
        }

        public HoleParams setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public HoleParams setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public HoleParams setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public HoleParams setMaskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }
    }
}
