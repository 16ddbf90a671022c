package com.sankuai.meituan.pai.base.router;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens the screen of this app that a target address names (a manifest filter), with the extras.
 */
public class ActivityLauncher {

    /** False when there is no target or no screen of this app takes it. */
    public static boolean launch(Context context, String target, Bundle extras) {
        if (context == null || TextUtils.isEmpty(target)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
