/*
 * An abstract service base that refuses binding by returning null from onBind. It also wraps
 * receiver registration so failures are swallowed: registering returns null instead of throwing,
 * and unregistering ignores exceptions. A helper stops the service only below Android O.
 */
package com.sankuai.meituan.pai.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class BaseService extends Service {
    private static final String TAG = "BaseService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // This catches Throwable, errors included, so callers must treat a null result as a failed
        // registration.
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // An IllegalArgumentException for a receiver that was never registered ends here
            // silently.
            super.unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * 在 Android O 以下的设备上停止服务
     */
    protected void stopOnLegacyDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            stopSelf();
        }
    }
}
