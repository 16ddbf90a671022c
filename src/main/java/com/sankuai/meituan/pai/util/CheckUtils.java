package com.sankuai.meituan.pai.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sankuai.meituan.pai.R;

/**
 * Checks of the phone's settings that the photo tasks rest on: mock locations must be off, and,
 * where asked, GPS must be on. A failed check shows one dialog that leads to the settings page.
 */
public class CheckUtils {

    private static AlertDialog showing;

    /**
     * @param checkGps whether GPS must be on as well; mock locations are always checked.
     * @return true when the settings pass.
     */
    public static boolean checkMockLocationAndGPSOpen(final Activity activity, boolean checkGps) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (MockLocationUtils.isOpen(activity)) {
            dismissShowing();
            showing = new AlertDialog.Builder(activity)
                    .setTitle(R.string.mock_location_title)
                    .setMessage(R.string.mock_location_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MockLocationUtils.openMockLocation(activity);
                        }
                    })
                    .show();
            return false;
        }
        if (checkGps && !LocationSettingsHelper.isLocationEnabled(activity)) {
            dismissShowing();
            showing = LocationSettingsHelper.showGpsDialog(activity, false);
            return false;
        }
        return true;
    }

    /** At most one such dialog is on screen: a check that fails again replaces the earlier one. */
    private static void dismissShowing() {
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
        }
        showing = null;
    }
}
