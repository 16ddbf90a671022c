/*
 * Keeps one parsed copy of the switcher config for the whole process. getConfig loads it from
 * preferences on first use, and saveConfig swaps it only for text that parses. onConfigRequestDone
 * stamps the fetch time that LogReportSwitcher.init compares with its five-minute limit.
 */
package com.dianping.logreportswitcher.utils;

import android.text.TextUtils;

import com.dianping.logreportswitcher.Constant;

import org.json.JSONObject;

/**
 * Holds the switcher config in memory, read once from preferences and replaced by each fetch.
 */
public class MemoryUtils {
    private static final MemoryUtils INSTANCE = new MemoryUtils();
    private JSONObject config;

    public static MemoryUtils getInstance() {
        return INSTANCE;
    }

    public synchronized JSONObject getConfig() {
        if (config == null) {
            // While no valid config is stored, config stays null, so preferences are read again on
            // every call.
            config = parse(FileUtils.getString(Constant.SWITCHER_CONFIG_KEY));
        }
        return config;
    }

    public synchronized void saveConfig(String json) {
        JSONObject parsed = parse(json);
        // Text that is empty or not a JSON object leaves both the memory copy and the stored text
        // as they were.
        if (parsed != null) {
            config = parsed;
            FileUtils.putString(Constant.SWITCHER_CONFIG_KEY, json);
        }
    }

    public void onConfigRequestDone() {
        FileUtils.putLong(Constant.CONFIG_MODIFIED_TIME_KEY, System.currentTimeMillis());
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
