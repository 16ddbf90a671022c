package com.sankuai.meituan.pai.permissionhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sankuai.meituan.pai.base.PaiApplication;

/**
 * Permission checks against the application, and the way to the app's system settings page.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when every one of the permissions is granted. */
    public static boolean isGranted(String... permissions) {
        return PermissionHelper.missing(PaiApplication.getAppContext(), permissions).isEmpty();
    }

    /** Opens the system's details page of this app, where the user grants permissions. */
    public static void launchAppDetailsSettings() {
        Context context = PaiApplication.getAppContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
