package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * Binds the device, the signed-in user and the push token together, so that a message sent to
 * a user reaches this device. The binding is kept in the push service's process-safe
 * preferences, which every process of the app reads.
 */
public class Medusa {

    static final String KEY_DEVICE_ID = "medusaDeviceId";
    static final String KEY_USER_ID = "medusaUserId";
    static final String KEY_TOKEN = "medusaToken";

    private final Context context;

    public Medusa(Context context) {
        this.context = context;
    }

    public void setDeviceId(String deviceId) {
        put(KEY_DEVICE_ID, deviceId);
    }

    public void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public void setPushToken(String token) {
        put(KEY_TOKEN, token);
    }

    private void put(String key, String value) {
        try {
            ProcessSafePreferences.getInstance(context).putString(key, value);
        } catch (Exception e) {
            android.util.Log.e("medusa", "binding not saved: " + key, e);
        }
    }
}
