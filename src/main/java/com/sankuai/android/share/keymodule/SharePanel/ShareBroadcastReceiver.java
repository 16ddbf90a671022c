/*
 * Shows a one-time snackbar on an activity when a local broadcast arrives, then stops listening.
 * The activity is held weakly, so a pending receiver does not keep it alive. The intent's
 * "message" extra supplies the text and "showBottom" chooses where it appears.
 */
package com.sankuai.android.share.keymodule.SharePanel;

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

public class ShareBroadcastReceiver extends BroadcastReceiver {

    /**
     * Cleared once the activity is collected, and then onReceive shows nothing.
     */
    WeakReference<Activity> activityRef;

    public ShareBroadcastReceiver(Activity context) {
        activityRef = new WeakReference<>(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityRef.get();
        // Unregisters before any check, so the receiver handles at most one broadcast even when it
        // returns early.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (intent == null) {
            return;
        }
        String message = "";
        if (intent.hasExtra("message")) {
            message = intent.getStringExtra("message");
        }
        boolean showBottom = false;
        if (intent.hasExtra("showBottom")) {
            showBottom = intent.getBooleanExtra("showBottom", false);
        }
        // A missing or empty message ends here without a snackbar.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Bottom placement centres horizontally with a 50 dp bottom margin; otherwise the snackbar
        // sits in the centre with no margin.
        new SnackbarBuilder(activity, message, SnackbarBuilder.LENGTH_SHORT)
                .setGravity(showBottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER)
                .setMargins(0, 0, 0, showBottom ? CommonUtil.dpToPx(context, 50.0F) : 0)
                .show();
    }
}
