/*
 * Draws one white, hollow, anti-aliased circle whose centre, radius and paint alpha are stored by
 * the setters. The setters only store values; the circle is redrawn with them on the next onDraw.
 */
package com.sankuai.meituan.pai.camera.mmp.page.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View {
    private Paint paint;
    private int circleX;
    private int circleY;
    /**
     * Zero until set, which draws a circle of no size.
     */
    private int radius;
    /**
     * Paint alpha, 0 (invisible) to 255 (opaque); the default is fully opaque.
     */
    private int alpha = 255;//透明度

    public FocusView(Context context) {
        super(context);

        initPaint();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);//白色
        paint.setStyle(Paint.Style.STROKE);//设置空心
        // 10-pixel stroke.
        paint.setStrokeWidth(10);//圆形边框粗细
        paint.setAntiAlias(true);//设置抗锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);//背景颜色，透明
        // Alpha is applied on each draw, so the latest setAlpha value takes effect on the next
        // draw.
        paint.setAlpha(alpha);//设置透明度
        //画圆
        canvas.drawCircle(circleX, circleY, radius, paint);
    }

    public void setCircleX(int circleX) {
        this.circleX = circleX;
    }

    public void setCircleY(int circleY) {
        this.circleY = circleY;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * This int overload only changes the circle's paint alpha; View's own float setAlpha is left
     * untouched.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
