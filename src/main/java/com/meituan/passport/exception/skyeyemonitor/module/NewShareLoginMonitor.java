/*
 * Reports new_share_login outcomes. Success, passport exceptions and risk rejections forward the
 * caller's map, and other exceptions are converted from an ApiException.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class NewShareLoginMonitor implements IPassportMonitor {

    /**
     * The calls in this class use the bizName constant directly; getBizName returns the same
     * value.
     */
    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.report(SkyEyeMonitorConstants.bizName, getEventName(), "new_share_login_success", map);
    }

    public void reportPassportException(Map<String, Object> map) {
        SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(),
                "new_share_login_passport_exception", "后台返回错误", map);
    }

    /**
     * Risk rejections get their own type and label, kept apart from passport exceptions.
     */
    public void reportRiskRejection(Map<String, Object> map) {
        SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(),
                "new_share_login_risk_rejection", "风控拒绝", map);
    }

    /**
     * Unlike AccountLoginMonitor, a null exception still produces a report, with an empty map. A
     * non-null exception adds code, message and type, plus a data entry holding its toString text.
     */
    public void reportOtherException(ApiException exception) {
        Map<String, Object> map = new HashMap<>();
        if (exception != null) {
            map.put("code", exception.code);
            map.put("message", exception.getMessage());
            map.put("type", exception.type);
            map.put("data", exception.toString());
        }
        SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(),
                "new_share_login_other", "其它异常", map);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.newShareLoginEvent;
    }
}
