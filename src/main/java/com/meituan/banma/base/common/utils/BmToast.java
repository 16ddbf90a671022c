/*
 * Shows toasts from any thread by posting their creation to the main looper, taking the text from
 * a string resource or a given CharSequence. Every overload funnels into showToastWithGravity,
 * which skips the toast when no application is available or the text is empty. On Android 7.1
 * only, each toast's internal handler is swapped by reflection for a wrapper that catches and logs
 * exceptions raised while the toast is shown or hidden, quoting the last toast text.
 */
package com.meituan.banma.base.common.utils;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.log.LogUtils;

import java.lang.reflect.Field;

/**
 * Toast通用调用方法.
 */
public class BmToast {

    public static final String TAG = "BmToast";
    /**
     * Text of the most recent toast, written on the main thread and read only by the wrapper's
     * error logs.
     */
    private static String lastToastContent;

    public static void showToast(@StringRes final int resId){
        showToast(resId, true);
    }

    public static void showToast(final @StringRes int resId, final boolean isShort) {
        Application application = CommonAgent.getApplication();
        if (application == null) {
            LogUtils.debugObject(TAG, "context is null!");
            return;
        }
        CharSequence content;
        try {
            content = application.getResources().getText(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils.logException(TAG, e);
            content = "";
        }
        showToastWithGravity(content, isShort, 0);
    }

    public static void showToast(final CharSequence content) {
        showToastWithGravity(content, true, 0);
    }

    public static void showToast(final CharSequence content, final boolean isShort) {
        showToastWithGravity(content, isShort, 0);
    }

    public static void showToastWithGravity(final CharSequence content, final boolean isShort, final int gravity) {
        final Application application = CommonAgent.getApplication();
        // Checked on the calling thread, so null or empty text never reaches the main looper.
        if (application == null || TextUtils.isEmpty(content)) {
            LogUtils.debugObject(TAG, "context is null! content=" + content);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(application, content, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                    // Zero or negative gravity keeps the system's default placement; every
                    // overload passes 0.
                    if (gravity > 0) {
                        toast.setGravity(gravity, 0, 0);
                    }
                    lastToastContent = content.toString();
                    // The wrap has to happen before show(), so that the handler receiving the show
                    // and hide messages is already the wrapper.
                    fixToastForApi25(toast);
                    toast.show();
                } catch (Exception e) {
                    LogUtils.errorObject(TAG, "show toast fail! content=" + content);
                    LogUtils.logException(TAG, e);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so toasts are created and shown on the UI thread whichever thread
     * called in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void fixToastForApi25(Toast toast) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        ToastCompatForApi25.wrapToastHandler(toast);
    }

    static class ToastCompatForApi25 {

        private static final String TAG = "ToastCompatForApi25";

        private static Field mTNField;
        private static Field mHandlerField;
        static {
            try {
                mTNField = Toast.class.getDeclaredField("mTN");
                mTNField.setAccessible(true);
                mHandlerField = mTNField.getType().getDeclaredField("mHandler");
                mHandlerField.setAccessible(true);
            } catch (Exception e) {
                LogUtils.logException(TAG, e);
            }
        }

        static void wrapToastHandler(Toast toast) {
            try {
                Object tn = mTNField.get(toast);
                Handler origin = (Handler) mHandlerField.get(tn);
                mHandlerField.set(tn, new HandlerWrapper(origin));
            } catch (Exception e) {
                LogUtils.logException(TAG, e);
            }
        }

        static class HandlerWrapper extends Handler {

            private Handler target;

            HandlerWrapper(Handler target) {
                this.target = target;
            }

            @Override
            public void dispatchMessage(Message msg) {
                try {
                    target.dispatchMessage(msg);
                } catch (Exception e) {
                    LogUtils.errorObject(TAG, "dispatchMessage fail! content=" + lastToastContent);
                    LogUtils.logException(TAG, e);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                try {
                    target.handleMessage(msg);
                } catch (Exception e) {
                    LogUtils.errorObject(TAG, "handleMessage fail! content=" + lastToastContent);
                    LogUtils.logException(TAG, e);
                }
            }

        }
    }

}
