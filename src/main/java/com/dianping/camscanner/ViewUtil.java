package com.dianping.camscanner;

import android.content.Context;

/**
 * Size conversions for the scanner's edit view.
 */
class ViewUtil {

    static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
