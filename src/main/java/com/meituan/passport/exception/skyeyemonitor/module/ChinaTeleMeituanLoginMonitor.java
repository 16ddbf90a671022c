/*
 * Reports the outcome of the chinatelecom_meituan_login flow, with the same three methods and map
 * shape as ChinaMobileMeituanLoginMonitor. Success and passport exceptions forward the caller's
 * extras. Other exceptions are converted from an ApiException.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ChinaTeleMeituanLoginMonitor implements IPassportMonitor {
    public void reportSuccess(Map<String, Object> extras) {
        SkyeyeCenter.report(getBizName(), getEventName(), "chinatelecom_meituan_login_success",
                extras);
    }

    /**
     * The label names the 401 to 405 range, the same codes LoginErrorMonitor.reportError handles.
     * The caller decides which codes reach this method.
     */
    public void reportPassportException(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "chinatelecom_meituan_login_passport_exception",
                "401~405错误",
                extras);
    }

    /**
     * A null exception sends nothing. Otherwise the code, message and type keys are filled from
     * it.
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
                "chinatelecom_meituan_login_other",
                "其它异常", map);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.chinaTelecomMeituanLoginEvent;
    }
}
