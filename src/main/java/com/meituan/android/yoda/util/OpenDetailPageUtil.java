package com.meituan.android.yoda.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user to grant a permission in the app's details page of the system settings.
 */
public final class OpenDetailPageUtil {

    private OpenDetailPageUtil() {
    }

    /**
     * The positive button opens the app's details page; the negative one only closes the dialog.
     */
    public static void showOpenDetailPageDialog(Activity activity, String title, String message,
                                                String positiveText, String negativeText) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(negativeText, null)
                .show();
    }
}
