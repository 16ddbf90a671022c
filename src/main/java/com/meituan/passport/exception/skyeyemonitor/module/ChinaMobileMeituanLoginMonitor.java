/*
 * Reports the result of the chinamobile_meituan_login flow. Success and passport exceptions
 * forward the caller's map, while other exceptions are turned into a map built from an
 * ApiException. The three report types differ only in their suffix after the shared event prefix.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ChinaMobileMeituanLoginMonitor implements IPassportMonitor {
    public void reportSuccess(Map<String, Object> extras) {
        SkyeyeCenter.report(getBizName(), getEventName(), "chinamobile_meituan_login_success",
                extras);
    }

    /**
     * The extras come from the caller as given; nothing is checked or added here.
     */
    public void reportPassportException(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "chinamobile_meituan_login_passport_exception", "后台返回错误", extras);
    }

    /**
     * A null exception returns before any report is sent. Otherwise the exception's code, message
     * and type become the extras.
     */
    public void reportOtherException(ApiException exception) {
        if (exception == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", exception.code);
        map.put("message", exception.getMessage());
        map.put("type", exception.type);
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "chinamobile_meituan_login_other",
                "其它异常", map);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.chinaMobileMeituanLoginEvent;
    }
}
