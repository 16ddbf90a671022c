/*
 * Reports whether fetching the mobile number ahead of login succeeded or failed, under the
 * chinamobile_login_get_mobile event. Both methods forward the caller's extras unchanged.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class ChinaMobileLoginGetMobileMonitor implements IPassportMonitor {
    public void reportSuccess(Map<String, Object> extras) {
        SkyeyeCenter.report(getBizName(), getEventName(), "chinamobile_login_get_mobile_success",
                extras);
    }

    /**
     * Failure adds a fixed label through reportWithExtra. Success uses report without one.
     */
    public void reportFailed(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "chinamobile_login_get_mobile_failed", "预取号失败", extras);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.chinaMobileLoginGetMobileEvent;
    }
}
