/*
 * Draws the outline of a white circle, 10 px wide, centred at a chosen point with a chosen radius
 * and alpha, to mark the focus area. The setters only store their values, so a change shows up at
 * the next redraw of the view.
 */
package com.meituan.poi.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 聚焦区域
 */
public class FocusView extends View {

    private Paint paint;
    /**
     * Applied to the paint on each draw, so a value between 0 and 255 sets how opaque the ring is.
     */
    private int alpha = 255;
    private int circleX, circleY, radius;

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
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setAlpha(alpha);
        // The stroke is centred on the radius, so the ring reaches 5 px past it on each side.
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
     * Takes an int and so does not replace the float version on View; it fades only the ring, not
     * the whole view.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

}
