/*
 * Lets the user paint over an image with a finger and produces a copy of the image that keeps only
 * the painted areas. Each touch stroke is drawn as translucent red on an overlay bitmap, which is
 * what the view shows, and at the same time is erased out of a white mask bitmap. When the finger
 * lifts, the source image is drawn stretched to the view's size and the mask is laid on top, so
 * unpainted areas come out white. That result goes to the listener. The overlay and mask bitmaps
 * exist only after setSourceBitmap's posted task has run, so strokes have to come after it.
 */
package com.meituan.poi.camera.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class DaubImageView extends View {

    private static final float TOUCH_TOLERANCE = 4f;
    /**
     * Multiplied by the screen density once, in the constructor; the default of 60 becomes 120 px
     * at density 2.
     */
    public float maxStrokeWidth = 60f;
    boolean cancelled;
    boolean moved;
    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    private Bitmap overlayBitmap;
    private Canvas maskCanvas;
    private Canvas overlayCanvas;
    private Paint strokePaint;
    private Paint clearPaint;
    /**
     * Holds only the current stroke; it is reset on each ACTION_DOWN and redrawn whole on every
     * step.
     */
    private Path path;
    private float lastX;
    private float lastY;
    private float strokeWidth;
    private float minStrokeWidth = 15f;
    private OnTouchCutListener cutListener;

    public DaubImageView(Context context) {
        this(context, null);
    }

    public DaubImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaubImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;

        minStrokeWidth = minStrokeWidth * density;
        maxStrokeWidth = maxStrokeWidth * density;

        // The starting width is the midpoint of the range; at density 2 that is 30 + (120 - 30) /
        // 2 = 75 px.
        strokeWidth = minStrokeWidth + (maxStrokeWidth - minStrokeWidth) / 2;

        path = new Path();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        overlayCanvas = new Canvas();
        maskCanvas = new Canvas();

        // SRC replaces the target pixels instead of blending with them, so redrawing the whole
        // path on every move keeps overlapping parts at the same alpha of 80 rather than darkening
        // them.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.RED);
        strokePaint.setAlpha(80);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // CLEAR makes the covered mask pixels fully transparent, so the source shows through there
        // when the mask is laid over it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeWidth(strokeWidth);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        // Drawing a path that holds only a moveTo marks the touch point with the round cap, so a
        // tap leaves a dot.
        overlayCanvas.drawPath(path, strokePaint);
        maskCanvas.drawPath(path, clearPaint);
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves of less than 4 px on both axes add no segment, but the path is still redrawn
        // below.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous touch point is the control point and the midpoint to the new point is
            // the end, which gives a smooth curve through the touches.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }

        overlayCanvas.drawPath(path, strokePaint);
        maskCanvas.drawPath(path, clearPaint);
    }

    private void endStroke() {
        // Closes the gap from the last midpoint to the last accepted touch point.
        path.lineTo(lastX, lastY);

        overlayCanvas.drawPath(path, strokePaint);
        maskCanvas.drawPath(path, clearPaint);

        composeResult();
    }

    private void composeResult() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(overlayBitmap.getWidth(),
                    overlayBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The mask has the same size as the overlay, so this rectangle covers the whole
            // result, and the source is stretched to fill it whatever its aspect ratio.
            RectF rectF = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

            canvas.drawBitmap(sourceBitmap, null, rectF, null);
            canvas.drawBitmap(maskBitmap, null, rectF, null);

            canvas.save();
            canvas.restore();
            if (cutListener != null) {
                cutListener.onCut(bitmap);
            }
        } catch (Exception e) {
            if (cutListener != null) {
                cutListener.onError(e.toString());
            }
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moved = false;
        cancelled = false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                continueStroke(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
        }

        // ACTION_MOVE has already returned, so moved is false here and every event is consumed,
        // which keeps the following move and up events coming to this view.
        return moved ? super.onTouchEvent(event) : true;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        post(new Runnable() {
            @Override
            public void run() {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                // Uses the measured size; the task is posted so that it runs after the view has
                // been laid out.
                overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                overlayCanvas.setBitmap(overlayBitmap);

                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                maskCanvas.setBitmap(maskBitmap);
                // The mask starts fully white, so before any painting the result is all white.
                maskCanvas.drawColor(Color.WHITE);

            }
        });
    }

    public void setPaintWidth(int percent) {
        if (percent <= 0) {
            strokeWidth = minStrokeWidth;
        } else if (percent >= 100) {
            strokeWidth = maxStrokeWidth;
        } else {
            float diff = maxStrokeWidth - minStrokeWidth;
            // For example, 40 percent at density 2 gives 30 + 90 * 40 / 100 = 66 px.
            strokeWidth = minStrokeWidth + diff * percent / 100f;
        }

        // Both paints get the same width so that the red overlay and the erased mask line up; only
        // strokes drawn after this use the new width.
        strokePaint.setStrokeWidth(strokeWidth);
        clearPaint.setStrokeWidth(strokeWidth);
    }

    public void resetCanvas() {
        if (maskCanvas != null) {
            // Puts both bitmaps back to their state right after setSourceBitmap; this method does
            // not call invalidate.
            maskCanvas.drawColor(Color.WHITE);
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public void setOnTouchCutListener(OnTouchCutListener listener) {
        cutListener = listener;
    }

    public interface OnTouchCutListener {
        void onCut(Bitmap image);

        void onError(String message);
    }

}
