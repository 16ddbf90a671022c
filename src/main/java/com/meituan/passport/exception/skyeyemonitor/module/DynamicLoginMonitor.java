/*
 * Pairs the shared passport business name with the dynamic-login event name, both constants from
 * SkyEyeMonitorConstants, so every instance reports under the same keys.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;

/**
 * The monitor of the SMS code login.
 */
public class DynamicLoginMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.dynamicLoginEvent;
    }
}
