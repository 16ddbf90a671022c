/*
 * Receives a broadcast whose "message" extra is JSON and forwards the "logdate" and "networkType"
 * strings from its "extra" object to NetWorkLog.sendLogData, with null as the middle argument. Bad
 * JSON or a missing key throws before anything is sent, and the error is only printed.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.log.NetWorkLog;

import org.json.JSONObject;

public class LogReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String message = intent.getStringExtra("message");
                // A missing or empty message is ignored.
                if (!TextUtils.isEmpty(message)) {
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject extraObj = jsonObject.getJSONObject("extra");
                    String logdate = extraObj.getString("logdate"); 
                    String networkType = extraObj.getString("networkType"); 
                    NetWorkLog.sendLogData(logdate, null, networkType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
