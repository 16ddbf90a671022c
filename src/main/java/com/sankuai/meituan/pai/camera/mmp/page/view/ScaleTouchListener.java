package com.sankuai.meituan.pai.camera.mmp.page.view;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Reads a pinch on the view as a zoom value: each step multiplies the value by the pinch's scale
 * factor, and the listener takes or refuses the new value (a refused value leaves it unchanged).
 */
public class ScaleTouchListener implements View.OnTouchListener {

    public interface OnScaleListener {
        /** @return false to refuse the value */
        boolean onScale(float value);
    }

    private final OnScaleListener listener;
    private float value;
    private ScaleGestureDetector detector;

    public ScaleTouchListener(float initialValue, OnScaleListener listener) {
        this.value = initialValue;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            detector = new ScaleGestureDetector(v.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    float next = value * d.getScaleFactor();
                    if (listener.onScale(next)) {
                        value = next;
                    }
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
