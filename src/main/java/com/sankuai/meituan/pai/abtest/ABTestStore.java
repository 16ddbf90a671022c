package com.sankuai.meituan.pai.abtest;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.aa;
import com.meituan.android.turbo.a;
import com.meituan.android.turbo.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads locally stored A/B test developer overrides.
 */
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
     * Synchronized on the class, so concurrent reads are serialized. This reads the dev-config
     * key, not KEY_ABTEST_SETTING_PREF.
     */
    public synchronized static Map<String, String> readABTest(Context context) {
        aa mCIPStorage = aa.a(CIPStorageCenter.instance(
                context, "mtplatform_status", 2));
        Map<String, String> mABTestSettingMap = new HashMap<>();

        // The map starts empty and stays empty if parsing throws the turbo exception.
        try {
            String abTestSettingString = mCIPStorage.b(
                    KEY_ABTEST_DEV_CONFIG_PREF, "", "status");
            mABTestSettingMap = a.a(b.a(
                    Map.class, String.class, String.class), abTestSettingString);

        } catch (com.meituan.android.turbo.exceptions.a e) {
            e.printStackTrace();
        }
        return mABTestSettingMap;
    }
}
