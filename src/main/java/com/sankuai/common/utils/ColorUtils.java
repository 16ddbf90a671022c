package com.sankuai.common.utils;

import android.graphics.Color;

public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour that the string names, or the fallback when it names none.
     */
    public static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
