/*
 * Static entry points that forward to Babel. init and attach pass straight through, while the
 * report methods build a Log from their arguments and hand it to Babel.logRT (quickReport) or
 * Babel.log (report).
 */
package com.meituan.android.common.babel;

import android.content.Context;

import com.meituan.android.common.kitefly.Log;

import java.util.Map;

import org.json.JSONObject;

public class MQC {

    public static void init(Context context) {
        Babel.init(context);
    }

    public static void attach(String type, Observer observer) {
        Babel.attach(type, observer);
    }

    public static void quickReport(String reportKey, String type, String content, Double rt, Map<String, Object> reserveMap
            , String projectName, Map<String, Object> perfInfoMap) {
        // The seven-argument forms pass null extras to the full overload.
        quickReport(reportKey, type, content, rt, reserveMap, projectName, perfInfoMap, null);
    }
    public static void quickReport(String reportKey, String type, String content, Double rt, Map<String, Object> reserveMap
            , String projectName, Map<String, Object> perfInfoMap, Map<String, Object> extras) {
        // reserveMap becomes a JSON string in details; content goes to tag, rt to value, reportKey
        // to reportChannel, type to token, projectName to raw, perfInfoMap to optional and extras
        // to env.
        String content_str = MQC.convertMap2str(reserveMap);
        Babel.logRT(new Log.Builder("").tag(content).value(rt).reportChannel(reportKey).token(type).details(content_str)
                .raw(projectName).optional(perfInfoMap).env(extras).build());
    }

    public static void report(String reportKey, String type, String content, Double rt, Map<String, Object> reserveMap
            , String projectName, Map<String, Object> perfInfoMap) {
        report(reportKey, type, content, rt, reserveMap, projectName, perfInfoMap, null);
    }

    public static void report(String reportKey, String type, String content, Double rt, Map<String, Object> reserveMap
            , String projectName, Map<String, Object> perfInfoMap, Map<String, Object> extras) {
        // Same field mapping as quickReport; only the Babel method that receives the Log differs.
        String content_str = MQC.convertMap2str(reserveMap);
        Babel.log(new Log.Builder("").tag(content).value(rt).reportChannel(reportKey).token(type).details(content_str)
                .raw(projectName).optional(perfInfoMap).env(extras).build());
    }

    /**
     * A null map gives "{}". If any put throws, for example for a NaN or infinite Double value,
     * the stack trace is printed and an empty string is returned instead of a partial object.
     */
    static String convertMap2str(Map<String, Object> map) {
        String str;
        JSONObject jsonObject = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            str = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            str = "";
        }

        return str;
    }

}
