/*
 * Reads the developer A/B test configuration, stored as a JSON string-to-string map, from the
 * mtplatform_status CIP storage.
 */
package com.sankuai.meituan.pai.abtest;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.pai.GsonHelper;

import java.util.HashMap;
import java.util.Map;

class ABTestStore {

    /**
     * abtest 开关配置
     */
    public static final String KEY_ABTEST_SETTING_PREF = "abtestv2_setting_switcher_pref";
    /**
     * abtest 开发配置项
     */
    private static final String KEY_ABTEST_DEV_CONFIG_PREF = "abtestv2_dev_config_pref";

    /**
     * Synchronized on the class, so concurrent reads are serialized; only JsonParseException is
     * caught, so other exceptions from storage or Gson reach the caller.
     */
    public synchronized static Map<String, String> readABTest(Context context) {
        CIPStorageCenter mCIPStorage = CIPStorageCenter.instance(
                context, "mtplatform_status", 2);
        Map<String, String> mABTestSettingMap = new HashMap<>();

        // The map starts empty and stays empty if parsing throws.
        try {
            String abTestSettingString = mCIPStorage.getString(
                    KEY_ABTEST_DEV_CONFIG_PREF, "");
            // The parameterized type makes Gson build a Map<String, String> rather than a raw map
            // with inferred value types.
            mABTestSettingMap = GsonHelper.gson.fromJson(abTestSettingString, TypeToken.getParameterized(
                    Map.class, String.class, String.class).getType());

        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return mABTestSettingMap;
    }
}
