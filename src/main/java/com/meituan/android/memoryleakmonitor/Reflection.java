package com.meituan.android.memoryleakmonitor;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lets the monitor reach the hidden framework methods it calls by reflection (the GC watcher's
 * hook): from Android 9 on, the process exempts all hidden APIs from the access checks. A
 * failure leaves the checks as they are, and the watchers fall back.
 */
final class Reflection {
    private Reflection() {
    }

    static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            Log.d("Reflection init failed", e);
        }
    }
}
