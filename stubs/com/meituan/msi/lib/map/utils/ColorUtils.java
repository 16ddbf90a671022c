/*
 * Stand-in for the MSI container's map utilities (ColorUtils), not in the program: a colour of a page's
 * script (#RRGGBB or #RRGGBBAA, as CSS writes it) as an Android colour; a colour it can't read is 0.
 */
package com.meituan.msi.lib.map.utils;

import android.graphics.Color;
import android.util.Log;

public final class ColorUtils {

    private ColorUtils() {
    }

    public static int parseColor(String color, String name) {
        try {
            if (color != null && color.length() == 9 && color.charAt(0) == '#') {
                // #RRGGBBAA: the alpha goes first for Android.
                color = "#" + color.substring(7) + color.substring(1, 7);
            }
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            Log.w("ColorUtils", name + " is not a colour: " + color);
            return 0;
        }
    }
}
