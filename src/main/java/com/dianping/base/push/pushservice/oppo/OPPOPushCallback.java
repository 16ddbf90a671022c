package com.dianping.base.push.pushservice.oppo;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;
import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

/**
 * Binds the OPPO channel's register id to the app's push token (type 8) once the vendor accepts
 * the registration (code 0).
 */
public class OPPOPushCallback implements PushCallback {
    private final Context context;

    public OPPOPushCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onRegister(int responseCode, String registerId) {
        if (responseCode == 0) {
            ThirdPartyTokenManager.getInstance(context).bindToken(8, registerId);
        } else {
            Log.error("OPPOPushCallback", "register failed: " + responseCode);
        }
    }
}
