/*
 * Feeds the metrics library its settings: uuid, apk hash, user id and city are read from app state
 * on each call, while the channel string is fixed. The token depends on the build type.
 */
package com.sankuai.meituan.pai.base;

import com.meituan.android.common.kitefly.utils.RobustApkHashUtils;
import com.meituan.metrics.config.MetricsConfig;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

public class PaiMetricsConfig extends MetricsConfig {

    @Override
    public String getUuid() {
        return BaseConfigCommon.getInstance(PaiApplication.getInstance().getApplicationContext()).getUuid();
    }

    @Override
    public String getToken() {
        // Picks the debug or release token by BaseConfigCommon.isDebug().
        return BaseConfigCommon.isDebug() ? "YOUR_METRICS_TOKEN_DEBUG" : "YOUR_METRICS_TOKEN_RELEASE";
    }

    @Override
    public String getApkHash() {
        return RobustApkHashUtils.readRobustApkHash(PaiApplication.getInstance().getApplicationContext());

    }

    @Override
    public String getUserId() {
        return String.valueOf(LoginUtil.getInstance(PaiApplication.getInstance().getApplicationContext()).getUserId());
    }

    @Override
    public String getCh() {
        return "pai_android";
    }

    @Override
    public long getCityId() {
        int city = SharedPreferencesUtils.getCity(PaiApplication.getInstance().getApplicationContext());
        // Positive cities pass through as they are; zero or negative gives -1.
        return city > 0 ? city : -1;
    }
}
