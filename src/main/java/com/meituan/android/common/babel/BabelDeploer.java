/*
 * Keeps per-type direct-reporting rules that arrive through Horn under the key "babel", and
 * answers whether a given type should be sent directly. The constructor registers the callback.
 * Each successful update turns the JSON payload into a key-to-string map, hands the "pickup" entry
 * to KiteFly.deploy and parses every other entry's "direct" object into allConfigEntity.
 * needDirect reads that shared map and falls back to true whenever no rule decides.
 */
package com.meituan.android.common.babel;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.utils.Logw;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class BabelDeploer {

    private final Context mContext;
    /**
     * Last "pickup" string received; static, so it is shared by every instance and overwritten,
     * possibly with null, on each successful update.
     */
    private static String kiteflyConfig;

    /**
     * Static and concurrent: written from the Horn callback, read by needDirect and shared by all
     * instances. Entries are added or replaced but never removed, so a type whose new config lacks
     * "direct" keeps its earlier rule.
     */
    private static Map<String, BabelConfigEntity>  allConfigEntity = new ConcurrentHashMap<String, BabelConfigEntity>();

    BabelDeploer(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        Horn.register("babel", new HornCallback() {
            public void onChanged(boolean success, String data) {
                Logw.d("FLY_DEBUG", "enable:" + success);
                Logw.d("FLY_DEBUG", "result:" + data);
                if (success) {
                    Map<String, String> configMap = jsonToMap(data);
                    // Removing "pickup" here keeps it from being parsed as a type entry below.
                    kiteflyConfig = configMap.remove("pickup");
                    optDiffTypeEntity(configMap);

                    if (!TextUtils.isEmpty(kiteflyConfig))
                        KiteFly.deploy(kiteflyConfig);
                }
            }

            // Empty or unparseable content gives an empty map, so a bad update stores no new
            // rules. getString coerces non-string values, so nested objects come back as their
            // JSON text and can be parsed again per type.
            private Map<String, String> jsonToMap(String content) {
                Map<String, String> result;
                try {
                    if (TextUtils.isEmpty(content))
                        result = new HashMap<String, String>();
                    else {
                        JSONObject jsonObject = new JSONObject(content);
                        Iterator<String> iterator = jsonObject.keys();
                        result = new HashMap<String, String>();
                        String key;
                        String value;
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            value = jsonObject.getString(key);
                            result.put(key, value);
                        }
                    }
                } catch (Throwable ex ) {
                    result = new HashMap<String, String>();
                }
                return result;
            }

            // Returns true only when every entry parses; an exception ends the loop, so entries
            // stored before it stay and later ones are skipped. Entries with empty values are
            // skipped without failing.
            private boolean optDiffTypeEntity(Map<String, String> configMap) {
                if (configMap == null)
                    return false;

                try {
                    String key;
                    String value;
                    JSONObject valueJson;
                    for (Map.Entry<String, String> entry : configMap.entrySet()) {
                        key = entry.getKey();
                        value = configMap.get(key);
                        if (TextUtils.isEmpty(value))
                            continue;
                        valueJson = new JSONObject(value);
                        BabelConfigEntity entity = new BabelConfigEntity();
                        JSONObject directJsonObj = valueJson.optJSONObject("direct");
                        if (directJsonObj != null) {
                            BabelConfigEntity.DirectConfig directConfig = new BabelConfigEntity.DirectConfig();
                            // The opt getters fall back to false and 0 for missing fields, so
                            // {"direct":{"toggle":true}} yields samplerateType 0 with user false,
                            // and needDirect then returns false for that type.
                            directConfig.toggle = directJsonObj.optBoolean("toggle");
                            directConfig.samplerateType = directJsonObj.optInt("samplerate_type");
                            directConfig.user = directJsonObj.optBoolean("user_samplerate");
                            directConfig.count = directJsonObj.optInt("count_samplerate");
                            directConfig.processBlacklist.clear();
                            JSONArray blacklistArray = directJsonObj.optJSONArray("process_blacklist");
                            if (blacklistArray != null) {
                                int size = blacklistArray.length();
                                for (int i = 0; i < size; i ++) {
                                    directConfig.processBlacklist.add(blacklistArray.getString(i));
                                }
                            }

                            entity.direct = directConfig;
                            allConfigEntity.put(key, entity);
                        }
                    }
                    return true;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });
    }

    private final static Random random = new Random();
    /**
     * Checks in order: toggle off gives false, and the value of ProcessUtils.a(mContext) appearing
     * in processBlacklist gives false. samplerateType 0 returns the user flag and 1 samples
     * against count. No entity, no direct block, any other samplerateType or a thrown exception
     * all give true.
     */
    boolean needDirect(String type) {
        try {
            BabelConfigEntity entity = allConfigEntity.get(type);
            if (entity != null) {
                BabelConfigEntity.DirectConfig directConfig = entity.direct;
                if (directConfig != null) {
                    if (!directConfig.toggle)
                        return false;
                    if (directConfig.processBlacklist.contains(ProcessUtils.a(mContext)))
                        return false;

                    if (directConfig.samplerateType == 0) {
                        return directConfig.user;
                    } else if ( directConfig.samplerateType == 1) {
                        // Draws 0..9999 and passes when the draw is below count, so count 100
                        // passes 100 of 10000 draws and a count of 10000 or more always passes.
                        return random.nextInt(10000) < directConfig.count;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

}
