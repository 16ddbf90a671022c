/*
 * setProgress clamps and stores the value and asks for a redraw; onDraw then draws a full grey
 * track ring and a blue arc over it whose sweep is proportional to the stored progress.
 */
package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the upload progress (0 to 100) of a row in the
 * waiting and submitting task lists.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3dp in pixels, e.g. 9px on a density-3 screen; both paints share it so the
        // arc lies exactly on the track.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFEBEBEB);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFF29A0E6);
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        // Example: 150 becomes 100 and -5 becomes 0, so the sweep angle stays within 0 to 360
        // degrees.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring's outer edge meets the view's edge
        // instead of being clipped.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise; progress 25 gives
        // 360 * 25 / 100 = 90 degrees, a quarter ring, and the float 360f keeps the division from
        // truncating.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, progressPaint);
    }
}
