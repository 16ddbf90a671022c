package com.sankuai.meituan.pai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the app's screens, or brings one back to the top.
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

    /** Brings the activity back to the top, closing the screens opened above it (a login, say). */
    public static void clearTop(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
