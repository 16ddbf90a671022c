package com.sankuai.meituan.pai.util;

import android.app.Activity;
import android.content.Context;

/**
 * Closes the app's screens.
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    /** Closes the given screen and every screen of its task below it. */
    public static void finishAll(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }
}
