/*
 * Handles the broadcast registered for one launch and shows its message as a short snackbar on the
 * starting activity, held only through a weak reference so the registration does not keep that
 * activity alive.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;

import java.lang.ref.WeakReference;

class SnackBarReceiver extends BroadcastReceiver {
    WeakReference<Activity> activityWeakReference;

    SnackBarReceiver(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityWeakReference.get();
        // If the activity has been collected or is finishing, the broadcast is ignored and the
        // receiver stays registered.
        if (activity != null && !activity.isFinishing()) {
            // Unregistering before any UI work means each registration handles at most one
            // broadcast.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this); // 先释放，再处理UI
            if (intent != null) {
                // These keys match SnackBarHelper's EXTRA_MESSAGE and EXTRA_SHOW_BOTTOM; a missing
                // or empty message shows nothing.
                String message = intent.getStringExtra("message");
                boolean bottom = intent.getBooleanExtra("showBottom", false);
                if (!TextUtils.isEmpty(message)) {
                    // In bottom mode the bar is centred horizontally and lifted 50dp. Otherwise it
                    // is centred on screen.
                    SnackbarBuilder.make(activity, message, SnackbarBuilder.LENGTH_SHORT)
                            .setGravity(
                                    bottom ? (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL) : Gravity.CENTER)
                            .setMargins(0, 0, 0,
                                    bottom ? SnackbarBuilder.dpToPx(activity, 50.0F) : 0)
                            .show();
                }
            }
        }
    }

}
