/*
 * Turns one of this app's manifest components on or off through the package manager. The service
 * and receiver variants differ only in name, and all of them go through setEnabled.
 */
package com.dianping.base.push.pushservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dianping.base.push.pushservice.Log;

/**
 * Switches the push channels' manifest components on and off.
 */
public class PushUtils {
    private static final String TAG = "PushUtils";

    public static void enableService(Context context, Class<?> cls) {
        setEnabled(context, cls, true);
    }

    public static void disableService(Context context, Class<?> cls) {
        setEnabled(context, cls, false);
    }

    public static void enableReceiver(Context context, Class<?> cls) {
        setEnabled(context, cls, true);
    }

    public static void disableReceiver(Context context, Class<?> cls) {
        setEnabled(context, cls, false);
    }

    private static void setEnabled(Context context, Class<?> cls, boolean enabled) {
        try {
            // DONT_KILL_APP keeps the running process alive while the setting changes; any
            // Throwable from the call is only logged.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Throwable e) {
            Log.error(TAG, e.toString());
        }
    }
}
