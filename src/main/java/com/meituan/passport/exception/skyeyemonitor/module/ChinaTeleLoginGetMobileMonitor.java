/*
 * Reports success or failure of fetching the mobile number ahead of login, under the
 * chinatelecom_login_get_mobile event. Both cases forward the caller's extras.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class ChinaTeleLoginGetMobileMonitor implements IPassportMonitor {

    public void reportSuccess(Map<String, Object> extras) {
        SkyeyeCenter.report(getBizName(), getEventName(), "chinatelecom_login_get_mobile_success",
                extras);
    }

    /**
     * Failure goes through reportWithExtra with a fixed label. Success uses the four-argument
     * report call, which has no label.
     */
    public void reportFailed(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "chinatelecom_login_get_mobile_failed", "电信一键登录预取号失败",
                extras);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.chinaTelecomLoginGetMobileEvent;
    }
}
