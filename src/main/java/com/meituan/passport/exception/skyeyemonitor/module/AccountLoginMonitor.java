/*
 * Reports account-login outcomes to SkyeyeCenter under the passport business name and the
 * account_login event. Success goes through report with no label. Each failure kind goes through
 * reportWithExtra with its own type string and a fixed label.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class AccountLoginMonitor implements IPassportMonitor {
    /**
     * Passes the caller's extras through unchanged; unlike the failure methods, it sends no label.
     */
    public void reportSuccess(Map<String, Object> extra) {
        SkyeyeCenter.report(getBizName(), getEventName(), "account_login_success",
                extra);
    }

    /**
     * Builds the extras itself from the exception's code, message and type. A null exception
     * returns early, so nothing is reported.
     */
    public void reportPasswordWrong(ApiException exception) {
        if (exception == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", exception.code);
        map.put("message", exception.getMessage());
        map.put("type", exception.type);
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "account_login_password_wrong", "账号密码错误",
                map);
    }

    /**
     * Sends the caller's map as given. Building the map is left to the caller, unlike
     * reportPasswordWrong.
     */
    public void reportPassportException(Map<String, Object> extra) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "account_login_passport_exception", "后台返回错误",
                extra);
    }

    public void reportRiskRejection(Map<String, Object> extra) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "account_login_risk_rejection", "风控拒绝",
                extra);
    }

    /**
     * Uses the same map shape and the same null rule as reportPasswordWrong, but reports under the
     * account_login_other type.
     */
    public void reportOtherException(ApiException exception) {
        if (exception == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", exception.code);
        map.put("message", exception.getMessage());
        map.put("type", exception.type);
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(), "account_login_other",
                "其它异常", map);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.accountLoginEvent;
    }
}
