package com.dianping.base.push.pushservice.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.ThirdPartyTokenManager;

/**
 * The vivo push channel's receiver: the channel's registration id is bound to the app's push token
 * (type 9).
 */
public class VIVOReceiverImpl extends BroadcastReceiver {

    public static void onReceiveVIVOId(Context context, String regId) {
        if (!TextUtils.isEmpty(regId)) {
            ThirdPartyTokenManager.getInstance(context).bindToken(9, regId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveVIVOId(context, intent.getStringExtra("regId"));
    }
}
