package com.meituan.android.base.ui;

/**
 * Unit conversion for the base library's widgets.
 */
public class UiInternalUtils {

    /** dp at the given display density, rounded to whole pixels. */
    public static int dpToPx(float density, int dp) {
        return (int) (dp * density + 0.5f);
    }
}
