package com.meituan.metrics;

import android.content.Context;
import android.os.Build;

import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device facts that go with every metrics report; the app's values are read from
 * its config each time.
 */
public class Environment {
    private final Context context;
    private final MetricsConfig config;

    Environment(Context context, MetricsConfig config) {
        this.context = context;
        this.config = config;
    }

    public String getToken() {
        return config.getToken();
    }

    public String getUuid() {
        return config.getUuid();
    }

    public String getAppVersion() {
        return AppUtils.getAppVersion(context);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", getToken());
        json.put("uuid", getUuid());
        json.put("appVersion", getAppVersion());
        json.put("os", "Android");
        json.put("osVersion", getOsVersion());
        json.put("deviceModel", Build.MODEL);
        json.put("apkHash", config.getApkHash());
        json.put("userId", config.getUserId());
        json.put("ch", config.getCh());
        json.put("cityId", config.getCityId());
        return json;
    }
}
