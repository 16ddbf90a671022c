package com.sankuai.meituan.review.utils;

import android.app.Activity;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

/**
 * A short message at the bottom of the screen.
 */
public class ReviewSnackBarUtil {

    /**
     * isShort picks the short duration, else the long one.
     */
    public static void show(Activity activity, CharSequence message, boolean isShort) {
        new SnackbarBuilder(activity, message,
                isShort ? SnackbarBuilder.LENGTH_SHORT : SnackbarBuilder.LENGTH_LONG).show();
    }
}
