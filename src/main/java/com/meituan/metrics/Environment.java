package com.meituan.metrics;

import android.content.Context;
import android.os.Build;

import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.util.AppUtils;
import com.meituan.metrics.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device facts that go with every metrics report; the app's values are read from
 * its config each time.
 */
public class Environment {
    private final Context context;
    private final MetricsConfig config;
    /** The network type when the environment was made (wifi, 4g ...). */
    public final String net;

    Environment(Context context, MetricsConfig config) {
        this.context = context;
        this.config = config;
        this.net = NetUtils.getNetworkTypeName(context);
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

    public String getApkHash() {
        return config.getApkHash();
    }

    public String getCh() {
        return config.getCh();
    }

    public long getCityId() {
        return config.getCityId();
    }

    /** The app's own fields for a crash report; the config gives none, so each call has a new empty object. */
    public JSONObject getCustomOptions() {
        return new JSONObject();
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
