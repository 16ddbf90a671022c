package com.dianping.base.push.pushservice.dp.impl3v8;

import android.content.Context;
import android.content.Intent;

import com.dianping.base.push.pushservice.Push;

import org.json.JSONObject;

/**
 * The push server's messages, as the app receives them: a pass-through message goes to the app's
 * receivers as a broadcast of Push.ACTION_PASS_THROUGH_MESSAGE, its "message" extra holding the
 * message's JSON text.
 */
public class PushProtocol {

    public static void handleMessage(Context context, JSONObject msgJson) {
        Intent intent = new Intent(Push.ACTION_PASS_THROUGH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", msgJson.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Tells the app's receivers the connection's state: 1 connecting, 2 connected, 3
     * disconnected, 4 reconnect later.
     */
    public static void sendStatus(Context context, int status) {
        Intent intent = new Intent(Push.ACTION_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    public static void sendToken(Context context) {
        Intent intent = new Intent(Push.ACTION_TOKEN);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
