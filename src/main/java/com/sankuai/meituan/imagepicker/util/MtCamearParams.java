package com.sankuai.meituan.imagepicker.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks a camera size for a view of the given size.
 */
public class MtCamearParams {

    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * The size whose aspect ratio is within 0.1 of the view's (the camera's sizes are landscape, so
     * the longer side of the view counts as its width) and whose height is nearest the view's
     * shorter side; without such a size, the one nearest in height whatever its ratio. Null for no
     * sizes.
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        double targetRatio = (double) longSide / shortSide;

        Camera.Size best = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - shortSide) < minDiff) {
                best = size;
                minDiff = Math.abs(size.height - shortSide);
            }
        }
        if (best == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - shortSide) < minDiff) {
                    best = size;
                    minDiff = Math.abs(size.height - shortSide);
                }
            }
        }
        return best;
    }
}
