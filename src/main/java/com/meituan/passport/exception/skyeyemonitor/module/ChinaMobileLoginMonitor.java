/*
 * Reports token retrieval results under the chinamobile_login event. Success forwards the caller's
 * extras, while failure builds its own map.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ChinaMobileLoginMonitor implements IPassportMonitor{

    public void reportSuccess(Map<String, Object> extras) {
        SkyeyeCenter.report(getBizName(), getEventName(), "chinamobile_login_success",
                extras);
    }

    /**
     * Wraps the raw code and message in a new map with the keys code and message. There is no type
     * key, unlike the ApiException-based monitors, and a null message is stored as null.
     */
    public void reportTokenFailed(int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "chinamobile_login_get_token_failed",
                "获取 token 失败", map);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.chinaMobileLoginEvent;
    }
}
