/*
 * Reports oauth_login_unbinded outcomes. Success and risk rejection forward the caller's map, and
 * other exceptions are converted from an ApiException. There is no passport-exception report type
 * in this class.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class OauthLoginUnbindedMonitor implements IPassportMonitor {

    public void reportSuccess(Map<String, Object> map) {
        // Success passes the caller's map straight to report, with no label.
        SkyeyeCenter.report(SkyEyeMonitorConstants.bizName, getEventName(), "oauth_login_unbinded_success", map);
    }

    public void reportRiskRejection(Map<String, Object> map) {
        SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(),
                "oauth_login_unbinded_risk_rejection", "风控拒绝", map);
    }

    /**
     * A null exception still sends a report, with an empty map. Otherwise code, message and type
     * are added, but without the data entry that NewShareLoginMonitor adds.
     */
    public void reportOtherException(ApiException exception) {
        Map<String, Object> map = new HashMap<>();
        if (exception != null) {
            map.put("code", exception.code);
            map.put("message", exception.getMessage());
            map.put("type", exception.type);
        }
        SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(),
                "oauth_login_unbinded_other", "其它异常", map);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.oauthLoginUnbindedEvent;
    }
}
