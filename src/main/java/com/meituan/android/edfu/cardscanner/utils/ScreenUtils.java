/*
 * Reports the display metrics' pixel width and height as a new Point on each call, with x the
 * width and y the height.
 */
package com.meituan.android.edfu.cardscanner.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
