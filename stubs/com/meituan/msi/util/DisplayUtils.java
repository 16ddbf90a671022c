/*
 * Stand-in for the MSI container's utilities (DisplayUtils), not in the program: density-independent
 * pixels of the screen as pixels.
 */
package com.meituan.msi.util;

import android.content.res.Resources;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dpToPxFloat(dp));
    }
}
