package com.sankuai.meituan.pai.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.sankuai.meituan.pai.R;

/**
 * Tells the user that the account is locked, in a dialog with the server's message.
 */
public final class UserLockedErrorHandler {

    private UserLockedErrorHandler() {
    }

    public static void handle(Exception exception, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = exception == null ? null : exception.getMessage();
        new AlertDialog.Builder(activity)
                .setMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.user_locked) : message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
