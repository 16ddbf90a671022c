package com.sankuai.meituan.pai.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;

import java.io.IOException;

/**
 * Shows a failed load to the user: a network failure as such, any other error by its message.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void handle(Exception exception, Activity activity) {
        if (exception == null || activity == null || activity.isFinishing()) {
            return;
        }
        String message = exception.getMessage();
        if (exception instanceof IOException || TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.load_failed_network);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
