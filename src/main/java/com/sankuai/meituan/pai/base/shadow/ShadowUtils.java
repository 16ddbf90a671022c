package com.sankuai.meituan.pai.base.shadow;

import com.meituan.mtshadow.MTShadowManager;

/**
 * The app's calls into the risk SDK: sniffs the device environment for a business record.
 */
public class ShadowUtils {

    /** Sniffs the environment for the record {@code businessId} in {@code scene}; returns the SDK's report. */
    public static String sniffAppEnv(String businessId, String scene) {
        return MTShadowManager.sniffEnv(scene, businessId);
    }
}
