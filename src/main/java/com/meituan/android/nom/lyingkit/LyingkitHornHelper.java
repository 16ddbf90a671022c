package com.meituan.android.nom.lyingkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The kernel's Horn config (type "lyingkit"): which calls are reported, a JSON object that gives
 * each kylin flag the report keys whose calls go to Babel and Logan, e.g. {"share": ["1"]}.
 * Until a config arrives nothing is reported (but in debug).
 */
final class LyingkitHornHelper {
    private static final String TAG = "LyingkitHornHelper";
    static final String HORN_TYPE = "lyingkit";

    private static volatile JSONObject reportConfig = new JSONObject();

    private LyingkitHornHelper() {
    }

    static void init(Context context) {
        Horn.register(HORN_TYPE, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                setConfig(enable ? result : null);
            }
        });
    }

    static void setConfig(String config) {
        JSONObject parsed = new JSONObject();
        if (!TextUtils.isEmpty(config)) {
            try {
                parsed = new JSONObject(config);
            } catch (JSONException e) {
                Log.w(TAG, "lyingkit horn config is no JSON object: " + config);
            }
        }
        reportConfig = parsed;
    }

    static boolean isReportEnabled(String kylinFlag, String reportKey) {
        if (kylinFlag == null || reportKey == null) {
            return false;
        }
        JSONArray keys = reportConfig.optJSONArray(kylinFlag);
        if (keys == null) {
            return false;
        }
        for (int i = 0; i < keys.length(); i++) {
            if (reportKey.equals(keys.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** In debug: warns of a zone that does not tell the caller's SDK version. */
    static void checkZone(Context context, LyingkitZone zone) {
        if (TextUtils.isEmpty(zone.getVersion())) {
            Log.w(TAG, "zone " + zone.getCustomKylinFlag() + " has no version");
        }
    }

    static void recordInvocation(LyingkitZone zone, String path) {
        Log.d(TAG, zone.getCustomKylinFlag() + " calls " + path);
    }
}
