/*
 * Reports login errors by numeric code under the login_error event, choosing one of five report
 * types from the code.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class LoginErrorMonitor implements IPassportMonitor {

    /**
     * Each code from 401 to 405 maps to login_error_<code>, with the code itself as the label; for
     * example, 403 gives login_error_403 with the label "403". Any other code, such as 400 or 406,
     * matches no case, so nothing is reported.
     */
    public void reportError(int errorCode, Map<String, Object> extras) {
        switch (errorCode) {
            case 401:
                // Uses the bizName constant directly instead of getBizName; both give the same
                // value.
                SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(), "login_error_401",
                        "401", extras);
                break;
            case 402:
                SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(), "login_error_402",
                        "402", extras);
                break;
            case 403:
                SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(), "login_error_403",
                        "403", extras);
                break;
            case 404:
                SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(), "login_error_404",
                        "404", extras);
                break;
            case 405:
                SkyeyeCenter.reportWithExtra(SkyEyeMonitorConstants.bizName, getEventName(), "login_error_405",
                        "405", extras);
                break;
        }
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.loginErrorEvent;
    }
}
