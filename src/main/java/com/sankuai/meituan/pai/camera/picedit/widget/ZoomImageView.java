/*
 * Zooms the picture with pinch gestures through its own image matrix, keeping the total factor
 * between 1 and 4. The first scale step saves the layout scale type and switches to matrix mode,
 * starting from the layout's matrix. resetZoom restores the saved type. While zooming is enabled,
 * the view takes every touch, and it stops its parent intercepting once zoomed.
 */
package com.sankuai.meituan.pai.camera.picedit.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture that two fingers zoom (1x to 4x, around the fingers) while zooming is enabled;
 * {@link #resetZoom} shows it as laid out again.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoomMatrix = new Matrix();
    private ScaleType layoutScaleType;
    private boolean zoomEnabled;
    private float scale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the running scale stays in [1, MAX_SCALE]: at scale 3 a
                // factor of 2 becomes 4/3, giving 4; at scale 1 a factor of 0.5 becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // A null layoutScaleType means no zoom has started yet; copying the current image
                // matrix first keeps the picture where layout put it.
                if (layoutScaleType == null) {
                    layoutScaleType = getScaleType();
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    public void setIsZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void resetZoom() {
        if (layoutScaleType != null) {
            scale = 1f;
            zoomMatrix.reset();
            setScaleType(layoutScaleType);
            layoutScaleType = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // While zoomed or zooming, the picture keeps the touches from the pager around it.
        if (scale > 1f || event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
