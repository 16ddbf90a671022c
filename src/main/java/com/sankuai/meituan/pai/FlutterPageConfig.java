/*
 * Holds a lazily loaded table from source keys to target URLs, parsed from a JSON config string
 * that saveHornConfig keeps in shared preferences. getInstance shares one instance, and its first
 * resolveRedirect call reads preferences through loadRedirectMap and parseRedirectMap and caches
 * the table. Parsing also stores the flutterEnabled flag.
 */
package com.sankuai.meituan.pai;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlutterPageConfig {
    private volatile static FlutterPageConfig instance;
    private Map<String, String> redirectMap;
    private Context appContext;

    public static FlutterPageConfig getInstance(Context context) {
        // Double-checked locking on a volatile field; only the first caller's context is kept, and
        // contexts passed later are ignored.
        if (instance == null) {
            synchronized (FlutterPageConfig.class) {
                if (instance == null) {
                    instance = new FlutterPageConfig(context);
                }
            }
        }
        return instance;
    }

    public FlutterPageConfig(Context context) {
        appContext = context;
    }

    public void setRedirectMap(Map<String, String> redirectMap) {
        this.redirectMap = redirectMap;
    }

    //horn上配置的跳转表，返回null不替换目标url，
    // 非空则替换目标url
    public String resolveRedirect(String key) {
        // A null table is reloaded on each call, so lookups keep returning null until the stored
        // config yields an entry. A table that has loaded stays in use after saveHornConfig until
        // setRedirectMap replaces it.
        if (redirectMap == null) {
            setRedirectMap(loadRedirectMap(appContext));
            if (redirectMap == null) return null;
        }

        return redirectMap.get(key);
    }

    //保存horn配置
    public static void saveHornConfig(Context context, String hornConfig) {
        SharedPreferencesUtils.setFlutterHornConfig(context, hornConfig);
    }

    //从本地保存的horn配置加载跳转表
    public static Map<String, String> loadRedirectMap(Context context) {
        String hornConfig = SharedPreferencesUtils.getFlutterHornConfig(context);
        return parseRedirectMap(context, hornConfig);
    }

    public static Map<String, String> parseRedirectMap(Context context, String hornConfig) {
        if (TextUtils.isEmpty(hornConfig)) return null;
        try {
            JSONObject hornConfigJson = new JSONObject(hornConfig);
            // Stored before the redirects are read and defaults to true when absent, so the flag
            // is saved even when no table results.
            SharedPreferencesUtils.setFlutterEnabled(context, hornConfigJson.optBoolean("flutterEnabled", true));
            JSONArray redirectConfig = hornConfigJson.optJSONArray("redirectConfig");
            if (redirectConfig != null) {
                int redirectConfigSize = redirectConfig.length();
                if (redirectConfigSize > 0) {
                    Map<String, String> redirectMap = new ArrayMap<>();
                    JSONObject redirectConfigJson;
                    for (int i = 0; i < redirectConfigSize; i++) {
                        // A non-object element throws here, and the catch then discards every
                        // entry gathered so far.
                        redirectConfigJson = redirectConfig.getJSONObject(i);
                        if (redirectConfigJson != null) {
                            String src = redirectConfigJson.optString("src");
                            // A missing key yields an empty string, which openFlutterPage treats
                            // as no match. A repeated src keeps its last target, so src a mapped
                            // to b and then to c resolves to c.
                            String target = redirectConfigJson.optString("target");
                            if (src != null && target != null) {
                                redirectMap.put(src, target);
                            }
                        }
                    }
                    return redirectMap;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
