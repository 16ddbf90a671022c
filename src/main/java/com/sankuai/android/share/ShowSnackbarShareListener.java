/*
 * Wraps another share listener so that each result also shows, as a snackbar, the message
 * ShareHelper holds for the activity, then passes the result on unchanged.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.text.TextUtils;

import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;

public class ShowSnackbarShareListener implements OnShareListener {
    private OnShareListener listener;
    private WeakReference<Activity> activityRef;

    public ShowSnackbarShareListener(Activity activity, OnShareListener listener) {
        this.listener = listener;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onShareResult(IShareBase.ShareType shareTypeId, OnShareListener.ShareStatus shareStatus) {
        Activity activity = activityRef.get();

        // With no usable activity nothing is shown, though the stored messages are still cleared
        // when the activity exists; the wrapped listener is called in every case.
        if (activity == null || activity.isFinishing()) {
            if (activity != null) {
                ShareHelper.clearMessage(activity);
            }
        }  else {
            // Read before clearMessage, which drops the whole store.
            String message = ShareHelper.getMessage(activity);
            ShareHelper.clearMessage(activity);

            if (!TextUtils.isEmpty(message)) {
                new SnackbarBuilder(activity, message, SnackbarBuilder.LENGTH_SHORT).show();
            }
        }

        if (listener != null) {
            listener.onShareResult(shareTypeId, shareStatus);
        }
    }
}
