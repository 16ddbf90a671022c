package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;

import org.json.JSONObject;

/**
 * Receives the Meizu push channel's broadcasts: a push id ("pushid") is bound to the app's push
 * token (type 6); a message ("message", JSON) goes on as a pass-through message.
 */
public class MZPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MZPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String pushId = intent.getStringExtra("pushid");
            if (pushId != null) {
                ThirdPartyTokenManager.getInstance(context).bindToken(6, pushId);
            }
            String message = intent.getStringExtra("message");
            if (message != null) {
                JSONObject msgJson = new JSONObject(message);
                msgJson.put("pushchannel", 6);
                PushProtocol.handleMessage(context, msgJson);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
    }
}
