/*
 * A static helper that scales dp by the display density from the context's resources; the class
 * itself cannot be instantiated.
 */
package com.dianping.titans.utils;

import android.content.Context;
import android.util.TypedValue;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Truncated: 228 dp at density 2.625 gives 598 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
