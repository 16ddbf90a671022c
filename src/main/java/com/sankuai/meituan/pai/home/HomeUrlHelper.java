package com.sankuai.meituan.pai.home;

import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.findstore.FirstEnterGuideActivity;

/**
 * The guide pages the home screens load by request code (the home tabs' getGuideUrl): 600 is the
 * shooting notes of a new store (FirstEnterGuideActivity's ADD_POI_ATTENTION pages), 601 the street
 * sweep notes (its SAOJIE_ATTENTION pages); a release build takes the live page, others the test one;
 * any other code has none ("").
 */
public final class HomeUrlHelper {

    private HomeUrlHelper() {
    }

    public static String getLoadUrl(int requestCode) {
        boolean release = BaseConfigCommon.isRelease();
        if (requestCode == 600) {
            return release ? FirstEnterGuideActivity.ADD_POI_ATTENTION_URL : FirstEnterGuideActivity.ADD_POI_ATTENTION_URL_TEST;
        } else if (requestCode == 601) {
            return release ? FirstEnterGuideActivity.SAOJIE_ATTENTION_URL : FirstEnterGuideActivity.SAOJIE_ATTENTION_URL_TEST;
        }
        return "";
    }
}
