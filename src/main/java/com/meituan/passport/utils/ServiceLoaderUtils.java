package com.meituan.passport.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.meituan.passport.PassportContentProviderUtils;

/**
 * Hands the passport's events on to the rest of the app: a logout is told to the app's other
 * processes through the passport provider.
 */
public final class ServiceLoaderUtils {

    private ServiceLoaderUtils() {
    }

    public static void notifyLogout(Context context) {
        String process = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Application.getProcessName() : context.getPackageName();
        PassportContentProviderUtils.notifyMultiProcess(context, process);
    }
}
