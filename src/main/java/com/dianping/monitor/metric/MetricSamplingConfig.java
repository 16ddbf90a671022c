/*
 * Holds per-id sample rates parsed from a JSON array string supplied by LogReportSwitcher, shared
 * process-wide through a lazily created singleton. loadConfig reparses only when that string
 * changes, and getSampleRate matches ids regardless of case, returning -1 when none matches.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricSamplingConfig {

    private static volatile MetricSamplingConfig instance;
    private final ConcurrentHashMap<String, Integer> sampleRates = new ConcurrentHashMap<>();
    private String lastConfigJson = "";

    public static MetricSamplingConfig getInstance() {
        if (instance == null) {
            synchronized (MetricSamplingConfig.class) {
                if (instance == null) {
                    instance = new MetricSamplingConfig();
                }
            }
        }
        return instance;
    }

    public void loadConfig() {
        String config = LogReportSwitcher.getInstance().getMetricSampleConfig();
        // lastConfigJson is updated before parsing, so a string that fails to parse is not tried
        // again until the switcher supplies a different one.
        if (!TextUtils.isEmpty(config) && !lastConfigJson.equals(config)) {
            lastConfigJson = config;
            try {
                JSONArray samplings = new JSONArray(config);
                // The old rates are cleared only after the array parses. An exception on a later
                // element still leaves a partly filled map, because the catch swallows it.
                sampleRates.clear();
                for (int i = 0; i < samplings.length(); i++) {
                    JSONObject info = samplings.getJSONObject(i);
                    if (info != null) {
                        String id = info.optString("id");
                        // The fraction is scaled to per-mille and truncated, so 0.25 gives 250 and
                        // 0.0005 gives 0. A missing "sample" yields NaN, which casts to 0.
                        int sample = (int) (info.optDouble("sample") * 1000);
                        if (!TextUtils.isEmpty(id)) {
                            sampleRates.put(id.toLowerCase(), sample);
                        }
                    }
                }
            } catch (Throwable ignore) {}
        }
    }

    public int getSampleRate(String id) {
        if (id == null) {
            return -1;
        }
        // A linear scan with equalsIgnoreCase lets callers pass any case, even though keys were
        // stored in lower case.
        Enumeration<String> keys = sampleRates.keys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement();
            if (id.equalsIgnoreCase(key)) {
                Integer sample = sampleRates.get(key);
                return sample == null ? -1 : sample;
            }
        }
        return -1;
    }
}
