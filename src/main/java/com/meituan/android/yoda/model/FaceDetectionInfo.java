package com.meituan.android.yoda.model;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A face found in a frame: its box and its landmarks, in frame pixels.
 */
public class FaceDetectionInfo {
    public Rect rect = new Rect();
    public Point[] landmarks = new Point[0];

    /**
     * The landmarks scaled by scale (the uploaded frame's size over the detected frame's).
     */
    public Point[] getScaledLandmarks(float scale) {
        Point[] scaled = new Point[landmarks.length];
        for (int i = 0; i < landmarks.length; i++) {
            scaled[i] = new Point((int) (landmarks[i].x * scale), (int) (landmarks[i].y * scale));
        }
        return scaled;
    }
}
