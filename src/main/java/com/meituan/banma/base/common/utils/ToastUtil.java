package com.meituan.banma.base.common.utils;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * Thin forwarding layer over BmToast for showing toasts from plain text or a string resource.
 */
public class ToastUtil {
    /**
     * Uses a bottom padding of 0.
     */
    public static void showToast(Context context, String text, boolean longToast) {
        showToastWithDuration(context, text, longToast, 0);
    }

    public static void showToastWithDuration(Context context, String text, boolean longToast, int paddingBottom) {
        BmToast.showToastWithGravity(text, longToast, paddingBottom);
    }

    public static void showToastRes(Context context, @StringRes int resId, boolean longToast) {
        // The resource is resolved with the given context before delegating, so the context must
        // be non-null here.
        showToast(context, context.getString(resId), longToast);
    }

    /**
     * Always shows a short toast.
     */
    public static void showToast(String text) {
        BmToast.showToast(text, false);
    }
}
