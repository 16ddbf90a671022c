/*
 * Gathers what MtLocationManager needs for its periodic app report: whether reporting is on, the
 * interval in seconds, and the JSON payload. Each method gets the context from the current service
 * and reads the config center's preferences on every call, so a change to the config takes effect
 * on the next call.
 */
package com.meituan.mars.android.libmain.provider;

import android.content.Context;
import android.os.Build;

import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.MtLocationService;
import com.meituan.mars.android.libmain.updater.ConfigCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app information that MtLocationManager logs now and then, when the config center allows it.
 */
public class AppInfoProvider {
    private static final long DEFAULT_REPORT_TIME_S = 3600L;

    private static Context context() {
        MtLocationService service = MtLocationManager.getService();
        return service == null ? null : service.getContext();
    }

    public static boolean isReportEnabled() {
        Context context = context();
        // Reporting is off unless the config center has explicitly stored true, and also off while
        // no service or context exists.
        return context != null && ConfigCenter.getPreferences(context).getBoolean(ConfigCenter.ENABLE_REPORT_APP_INFO_KEY, false);
    }

    /**
     * Seconds between two reports.
     */
    public static long getReportTime() {
        Context context = context();
        if (context == null) {
            return DEFAULT_REPORT_TIME_S;
        }
        long seconds = ConfigCenter.getPreferences(context).getLong(ConfigCenter.REPORT_APP_INFO_TIME_KEY, DEFAULT_REPORT_TIME_S);
        // A stored value of zero or below falls back to 3600 seconds, so the interval is always
        // positive.
        return seconds > 0 ? seconds : DEFAULT_REPORT_TIME_S;
    }

    public static JSONObject getAppInfo() throws JSONException {
        Context context = context();
        if (context == null) {
            // Returns null, not an empty object, when no service context exists; callers need to
            // check for it.
            return null;
        }
        ApplicationInfos infos = ApplicationInfos.getInstance(context);
        MtLocationService service = MtLocationManager.getService();
        JSONObject json = new JSONObject();
        json.put("package", infos.packageName);
        json.put("version", infos.versionName);
        json.put("uuid", service.getUuid());
        json.put("model", Build.MODEL);
        json.put("sdk", Build.VERSION.SDK_INT);
        return json;
    }
}
