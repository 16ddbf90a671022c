package com.sankuai.android.share.util;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.android.share.ShareHelper;

public class ShareUtils {

    /**
     * Opens the share panel (an intent for ShareActivity); its message comes back to the activity.
     */
    public static void startShare(Activity activity, Intent intent) {
        ShareHelper.share(activity, intent);
    }
}
