package com.sankuai.meituan.pai.util;

import android.content.Context;

/**
 * Converts sizes in dp to pixels of this screen, rounded to the nearest pixel.
 */
public class DipAndPxUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
