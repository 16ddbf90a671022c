package com.sankuai.meituan.pai.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity helpers.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /** Brings the activity back to the top, closing the screens opened above it (a login, say). */
    public static void clearTop(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
