package com.dianping.base.push.pushservice;

import android.content.Context;

import org.json.JSONObject;

/**
 * One statistics log: a JSON object with the code of the event, when it happened, who reports
 * it and its extra fields. StatisticsHelper sends these as {"logarray":[...]}.
 */
public class StatisticsProtocol {

    /**
     * Returns null when the log can't be built; StatisticsHelper drops such a log.
     */
    public static String encode(Context context, int type, JSONObject extra) {
        try {
            JSONObject log = new JSONObject();
            log.put("code", type);
            log.put("time", System.currentTimeMillis());
            log.put("pushtoken", Push.getPushToken(context));
            log.put("appname", context.getPackageName());
            log.put("sdkversion", Push.SDK_VERSION);
            log.put("extra", extra == null ? new JSONObject() : extra);
            return log.toString();
        } catch (Exception e) {
            Log.error("StatisticsProtocol", e.toString());
            return null;
        }
    }
}
