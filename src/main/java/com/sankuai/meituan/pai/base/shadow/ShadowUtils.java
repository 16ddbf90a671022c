package com.sankuai.meituan.pai.base.shadow;

import com.meituan.mtshadow.MTShadowManager;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.BaseConfigCommon;

/**
 * The app's calls into the risk SDK: sniffs the device environment for a business record.
 */
public class ShadowUtils {

    /** Sniffs the environment for the record {@code businessId} in {@code scene}; returns the SDK's report. */
    public static String sniffAppEnv(String businessId, String scene) {
        return MTShadowManager.sniffEnv(scene, businessId);
    }

    /** The device's uuid, as the app's SDKs get it. */
    public static String getUuid() {
        return BaseConfigCommon.getInstance(PaiApplication.getInstance()).getUuid();
    }

    /** The signed-in user's id, as the risk SDK reports it. */
    public static String getUserId() {
        return ShadowUserInfo.getUserId();
    }
}
