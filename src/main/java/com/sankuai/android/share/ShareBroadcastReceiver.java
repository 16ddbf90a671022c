/*
 * Shows the outcome of one share started by ShareHelper as a snackbar on the launching activity.
 * The receiver is registered on a local broadcast action, reads the message and its placement from
 * the first broadcast that matches, and then removes itself.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.sankuai.android.share.util.CommonUtil;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;

class ShareBroadcastReceiver extends BroadcastReceiver {
    /**
     * Weak, so a pending registration does not keep a closed activity in memory; it may read null
     * by the time a broadcast arrives.
     */
    WeakReference<Activity> activityWeakReference;

    ShareBroadcastReceiver(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityWeakReference.get();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);

        // Unregisters on the first broadcast, so each registration
        // handles one result.
        manager.unregisterReceiver(this);

        // Checked after unregistering, so the receiver is removed even when there is no live
        // screen to show the message on.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (intent != null) {
            String messageToShow = "";

            if (intent.hasExtra("message")) {
                messageToShow = intent.getStringExtra("message");
            }

            boolean showAboveNav = false;

            if (intent.hasExtra("showBottom")) {
                showAboveNav = intent.getBooleanExtra("showBottom", false);
            }

            // An empty or absent message shows nothing. With showBottom true the bar sits at the
            // bottom centre, lifted by a 50dp bottom margin; otherwise it is centred with no
            // margin.
            if (!TextUtils.isEmpty(messageToShow)) {
                new SnackbarBuilder(activity, messageToShow, SnackbarBuilder.LENGTH_SHORT)
                        .setGravity(showAboveNav ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER)
                        .setMargins(0, 0, 0, showAboveNav ? CommonUtil.dpToPx(activity,
                                50.0F) : 0)
                        .show();
            }
        }
    }
}
