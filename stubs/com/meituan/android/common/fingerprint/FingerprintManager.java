// Stand-in for the device fingerprint SDK: the SDK packs device details and the host's values
// into an encrypted fingerprint for its servers. This one packs the same kinds of values as JSON
// and Base64-encodes it, unencrypted; a value that the provider fails to give is left out.
package com.meituan.android.common.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class FingerprintManager {
    private final Context context;
    private final FingerprintInfoProvider provider;

    public FingerprintManager(Context context) {
        this(context, null);
    }

    public FingerprintManager(Context context, FingerprintInfoProvider provider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.provider = provider;
    }

    public String getFingerprint() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
            json.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("package", context.getPackageName());
            json.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
            // keys are never null
        }
        if (provider != null) {
            try {
                json.put("magic", provider.getMagicNumber());
                json.put("business", provider.business());
                json.put("uuid", provider.getUUID());
                json.put("dpid", provider.dpid());
                json.put("source", provider.source());
                json.put("channel", provider.getChannel());
                json.put("pushToken", provider.getPushToken());
                json.put("serverTime", provider.serverCurrentTimeMillions());
                LocationInfo location = provider.getCachedLocation();
                if (location != null) {
                    json.put("lat", location.latitude);
                    json.put("lng", location.longitude);
                }
                List<AccelerometerInfo> samples = provider.getAccelerometerInfoList();
                if (samples != null) {
                    JSONArray array = new JSONArray();
                    for (AccelerometerInfo sample : samples) {
                        array.put(new JSONArray().put(sample.x).put(sample.y).put(sample.z));
                    }
                    json.put("acc", array);
                }
            } catch (RuntimeException | JSONException e) {
                // the values read so far stay in
            }
        }
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
