/*
 * Reports the stack of a passive logout to SkyeyeCenter under the negative_logout event. The
 * caller's map is passed through unchanged as the extras.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class AccountNegativeLogout implements IPassportMonitor {

    /**
     * This is the only report type here; the map content comes entirely from the caller.
     */
    public void reportStack(Map<String, Object> map) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(),
                "account_negative_logout_stack", "被动退登堆栈",
                map);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.negativeLogoutEvent;
    }
}
