/*
 * Handles the push agent's callbacks for pass-through messages, new tokens and notification taps.
 * onPushMsg classifies each message as expired (103), already received (102) or handled (101) and
 * reports that code. onToken binds a changed token as channel 4, and onEvent opens the tapped
 * message's URL and reports 201. All statistics go through sendStatisticsLog, which copies the
 * group id, message id and channel into the extra object.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接收华为push透传消息、token及通知点击事件的receiver
 */
public class HWPushMessageReceiver extends PushEventReceiver {
    private static final String TAG = HWPushMessageReceiver.class.getSimpleName();
    /**
     * 厂商透传消息的passthrough取值
     */
    public static final int NOTIFY_TYPE_PASS_THROUGH = 1;

    /**
     * The "type" key carries the push channel, while the type argument is the status code passed
     * to StatisticsProtocol.
     */
    private void sendStatisticsLog(Context context, int type, JSONObject msgJson) {
        JSONObject extraObj = new JSONObject();

        try {
            extraObj.put("groupid", msgJson.optString("groupid", ""));
            extraObj.put("pushmsgid", msgJson.optString("pushmsgid", ""));
            extraObj.put("type", msgJson.optInt("pushchannel", 4));
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
        String data = StatisticsProtocol.encode(context, type, extraObj);
        StatisticsHelper.getInstance(context).reportLog(data);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.info(TAG, "push msg received");

        // 解析Push消息透传内容。
        try {
            String message = new String(msg, "UTF-8");
            Log.info(TAG, "msg = " + message);

            JSONObject msgJson = new JSONObject(message);
            // A missing pushmsgid throws here, so the message is neither handled nor reported.
            String pushmsgid  = msgJson.getString("pushmsgid");
            long expired = msgJson.optLong("expired", 0L);
            int type = 0;
            // Forces the channel to 4, so the statistics report this channel whatever the payload
            // says.
            msgJson.put("pushchannel", 4);

            // An expired value of 0 means no expiry; for example, expired 1000 with a current time
            // of 2000 gives 103.
            if (expired != 0L && expired <= TimeUtils.getCurrentTimeMillis(context)) {
                type = 103;
            } else  if (PushNotificationHelper.getInstance(context).isMessageReceived(pushmsgid)) {
                type = 102;
            } else {

                if (msgJson.optInt("passthrough", 0) == NOTIFY_TYPE_PASS_THROUGH) {
                    // Only pass-through messages are recorded as received in this method.
                    PushProtocol.handleMessage(context, msgJson);
                    PushNotificationHelper.getInstance(context).recordMessage(pushmsgid);
                } else {

                    // Messages that are not pass-through go to showNotification instead.
                    PushNotificationHelper.getInstance(context).showNotification(msgJson);
                }
                type = 101;
            }
            sendStatisticsLog(context, type, msgJson);
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, e.toString());
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }

        // Returns false on every path, including failures.
        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (TextUtils.isEmpty(token)) {
            Log.info(TAG, "token is null, return");
            return;
        }
        Log.info(TAG, "token received: " + token);
        // Compared against the stored token, which defaults to empty when none is saved; this
        // method never saves the new token.
        String localToken = getHWPushToken(context);
        if (localToken.equals(token)) {
            Log.info(TAG, "token == local token");
        } else {
            if (TextUtils.isEmpty(Push.getPushToken(context))) {
                Log.info(TAG, "dppush token is null");
                if (Push.monitorService != null) {
                    // When this app's own push token is still empty, code -901 is reported before
                    // binding.
                    Push.monitorService.pv4(0L, "pushbind", 0, 0, -901, 0, 0, 0, null, null);
                }
            }
            try {
                // 4 is the channel id this class uses throughout.
                ThirdPartyTokenManager.getInstance(context).bindToken(4, token);
            } catch (Exception e) {
                Log.error(TAG, e.toString());
            }
        }
    }

    /**
     * Returns null, not the empty default, if reading preferences throws.
     */
    public String getHWPushToken(Context context) {
        String token = null;
        try {
            token = ProcessSafePreferences.getInstance(context).getString("hwPushToken", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Log.info(TAG, "onEvent");
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            Log.info(TAG, "NOTIFICATION_OPENED");
            try {
                // The "pushMsg" extra is a JSON array, and only its first element is used.
                JSONArray pushMsgArray = new JSONArray(extras.getString("pushMsg"));
                JSONObject msgJson = (JSONObject)pushMsgArray.get(0);
                String url = msgJson.optString("url");

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because the receiver's context is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                // Reported even when there is no URL to open.
                sendStatisticsLog(context, 201, msgJson);
            } catch (Exception e) {
                Log.error(TAG, "onNotificationMessageClicked, enter catch");
                e.printStackTrace();
            }
        }
        // The superclass is called for every event, whether handled here or not.
        super.onEvent(context, event, extras);
    }
}
