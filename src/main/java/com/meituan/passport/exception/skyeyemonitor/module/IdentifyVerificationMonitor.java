/*
 * Reports identity verification results under the identify_verification event. Failures are split
 * into two report types by the exception's code.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class IdentifyVerificationMonitor implements IPassportMonitor {
    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.report(getBizName(), getEventName(), "identify_verification_success",
                map);
    }

    /**
     * A null exception returns early. After that the exception is non-null, so the map always gets
     * code, message and type. Example: code 101203 is sent as identify_verification_moneycheck,
     * while code 101204 is sent as identify_verification_failed.
     */
    public void reportVerificationResult(ApiException exception) {
        if (exception == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (exception != null) {
            map.put("code", exception.code);
            map.put("message", exception.getMessage());
            map.put("type", exception.type);
        }
        // status is read from the same code field that was put into the map.
        int status = exception.code;
        // these codes are reported as an asset check rather than a failure
        if (status == 101202 || status == 101203 || status == 101211) {
            SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                    "identify_verification_moneycheck", "二次放号资产校验", map);
        } else {
            SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                    "identify_verification_failed", "二次放号失败", map);
        }
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.identifyVerificationEvent;
    }
}
