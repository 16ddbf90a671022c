/*
 * Handles broadcasts from the push service and dispatches on the intent action. For a token
 * broadcast it reads the token from Push and uploads it when it is non-empty. For a status
 * broadcast it turns the integer code into the shared static pushStatus text. Pass-through
 * messages are only logged, and any other action is ignored.
 */
package com.sankuai.meituan.pai.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.TokenUploadTask;

/**
 * 接收服务推送消息
 */
public class DPPushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = DPPushMessageReceiver.class.getSimpleName();

    /**
     * Holds the text of the last status broadcast for the whole process. It reads "unknown" until
     * the first status broadcast arrives.
     */
    public static String pushStatus = "unknown";

    /**
     * 接收透传消息、TOKEN 和连接状态广播
     *
     * @param context 上下文
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.e("onReceive","1----"+action);
        if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE".equals(action)) {
            // 透传消息

            Log.e("onReceive", "2----"+intent.getStringExtra("message"));

        } else if ("com.dianping.dpmtpush.RECEIVE_TOKEN".equals(action)) {
            // 获取 token 并上报

            String token = Push.getPushToken(context);

            Log.e("onReceive", "3----"+(TextUtils.isEmpty(token) ? "empty token" : "token received"));
            uploadToken(token, context);

        } else if ("com.dianping.dpmtpush.RECEIVE_STATUS".equals(action)) {
            /**
             * 客户端与push服务的连接状态回调，是整型
             * 1：connecting 2：connected 3：disconnected 4：reconnect later
             */
            int stat = intent.getIntExtra("status", 0);
            // A broadcast without a status extra yields 0, which updatePushStatus maps to "unknown
            // status".
            Log.e("onReceive","4----"+stat);
            updatePushStatus(stat);
        }
    }

    private void uploadToken(String token, Context context) {
        if (!TextUtils.isEmpty(token)) {
            // The application context is passed because the receiver's own context is only valid
            // during onReceive. The upload result is only logged.
            TokenUploadTask uploadTask = new TokenUploadTask(context.getApplicationContext()) {
                @Override
                public void onUploadResult(boolean success) {
                    super.onUploadResult(success);
                    Log.d(TAG, " 是否上报成功:" + success);
                }
            };

            uploadTask.upload(token);

        }
    }

    private void updatePushStatus(int stat) {
        // Example: code 2 gives "connected". Any code outside 1 to 4, including the default 0,
        // gives "unknown status", which differs from the initial "unknown".
        switch (stat) {
            case 1:
                pushStatus = "connecting";
                break;
            case 2:
                pushStatus = "connected";
                break;
            case 3:
                pushStatus = "disconnected";
                break;
            case 4:
                pushStatus = "reconnect later";
                break;
            default:
                pushStatus = "unknown status";
                break;
        }
    }
}
