package com.sankuai.android.share.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a share message as a toast, a long one when asked.
 */
public final class ShareToaster {
    private ShareToaster() {
    }

    public static void show(Context context, String message, boolean longTime) {
        Toast.makeText(context, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
