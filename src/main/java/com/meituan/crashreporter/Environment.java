/*
 * Holds the device facts and host data that go into a crash report. The constructor fills the
 * fixed device fields from Build and keeps the config and a weak reference to the context. The
 * getters read through to the config or context and fall back to "", 0, "unknown" or null when
 * either is missing. getExtraJson builds the extras on top of the config's crash option JSON, and
 * getProviderJson merges every registered CrashInfoProvider. Extras and providers are each guarded
 * by a lock on their own collection.
 */
package com.meituan.crashreporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.common.metricx.utils.NetWorkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Environment {

    private static final String DEVICE_ID_KEY = "DeviceId0";
    public String platform;
    public String osVersion;
    public String sdkVersion;
    public String manufacturer;
    public String model;
    public boolean extraInfoEnabled;

    /**
     * The reference is weak so this object does not keep the context alive, which is why every use
     * of the context checks for a cleared reference.
     */
    private WeakReference<Context> contextRef;
    private CrashReporterConfig config;
    /**
     * It is final so it can be the lock for addProvider, removeProvider and getProviderJson.
     */
    private final ArrayList<CrashInfoProvider> infoProviders = new ArrayList<>();
    private String cachedNetwork;
    /**
     * Values are either plain objects or ExtraGetter instances, which getExtraJson calls each time
     * it builds the JSON.
     */
    private Map<String, Object> extras = new HashMap<>();
    private String screenResolution;

    public Environment(Context context, CrashReporterConfig config) {
        this.extraInfoEnabled = config.isExtraInfoEnable();
        this.contextRef = new WeakReference<>(context);
        this.config = config;

        this.platform = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        this.sdkVersion = "3.11.12.1";
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
    }

    Context getContext() {
        Context context;
        if (contextRef != null) {
            context = contextRef.get();
            if (context != null) {
                return context;
            }
        }
        return null;
    }

    public String getBuildVersion() {
        if (config != null) {
            return config.getBuildVersion();
        }
        return "";
    }

    public final String getScreenResolution() {
        // The result is cached after the first successful read. If the context is gone, "" is
        // returned and nothing is cached, so the next call tries again.
        if (!TextUtils.isEmpty(screenResolution)) {
            return screenResolution;
        }
        Context context;
        if (contextRef != null) {
            context = contextRef.get();
            if (context != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // For example, a 1080 by 2340 display gives "1080*2340".
                return screenResolution = dm.widthPixels + "*" + dm.heightPixels;
            }
        }
        return "";
    }


    public String getCrashOption() {
        if (config != null) {
            return config.getCrashOption();
        }
        return "";
    }

    public String getAppName() {
        if (config != null) {
            return config.getAppNameForFlashBack();
        }
        return "";
    }

    public int getFDThreshold() {
        if (config != null) {
            return config.getFDThreshold();
        }
        return 0;
    }

    public final String getNetworkType() {
        Context context;
        if (contextRef != null) {
            context = contextRef.get();
            if (context != null) {
                return NetWorkUtils.getNetWorkTypeForCrashAndSniffer(context);
            }
        }

        return "unknown";
    }

    public String getProcessName() {
        if (config != null) {
            return config.getProcessName();
        }
        return "";
    }

    public void putExtra(String key, Object value) {
        synchronized (extras) {
            extras.put(key, value);
        }
    }

    public void putExtraGetter(String key, final ExtraGetter extraGetter) {
        synchronized (extras) {
            extras.put(key, extraGetter);
        }
    }

    public JSONObject getExtraJson() {
        JSONObject jsonObject;
        try {
            // The base object is the config's crash option string parsed as JSON, and a malformed
            // string falls back to an empty object. Extras with the same key overwrite entries
            // from the crash option.
            jsonObject = new JSONObject(getCrashOption());

        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        Map<String, Object> snapshot;
        synchronized (extras) {
            // Copying under the lock keeps the lock short, so a slow ExtraGetter cannot block
            // putExtra callers while the JSON is built.
            snapshot = new HashMap<>(extras);
        }
        for (Map.Entry<String, Object> entry : snapshot.entrySet()) {
            try {
                // Getters are called at report time, so the value is current. Any Throwable from a
                // getter or from put drops only that entry.
                if (entry.getValue() instanceof ExtraGetter) {
                    jsonObject.put(entry.getKey(), ((ExtraGetter) entry.getValue()).getValue());
                } else {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            } catch (Throwable e) {
                //shield
            }
        }
        return jsonObject;

    }

    public JSONObject getProviderJson(String reason, boolean forBreakpad) {
        JSONObject jObject = new JSONObject();
        synchronized (infoProviders) {
            // Later providers overwrite earlier ones on duplicate keys. A provider that throws or
            // returns a null map is skipped without affecting the others. The lock is held while
            // the providers run.
            for (CrashInfoProvider provider : infoProviders) {
                try {
                    Map<String, Object> map = provider.getInfo(reason, forBreakpad);
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        jObject.put(entry.getKey(), entry.getValue());
                    }
                } catch (Throwable ignore) {

                }
            }
        }
        return jObject;
    }

    public interface ExtraGetter<T> {
        T getValue();
    }

    void addProvider(CrashInfoProvider crashInfoProvider) {
        synchronized (infoProviders) {
            infoProviders.add(crashInfoProvider);
        }
    }

    void removeProvider(CrashInfoProvider crashInfoProvider) {
        synchronized (infoProviders) {
            infoProviders.remove(crashInfoProvider);
        }
    }
}
