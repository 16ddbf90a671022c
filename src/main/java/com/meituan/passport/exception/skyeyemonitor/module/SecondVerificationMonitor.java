/*
 * Pairs the shared passport business name with the second-verification event name, both constants
 * from SkyEyeMonitorConstants, so every instance reports under the same keys.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;

/**
 * The monitor of the second verification.
 */
public class SecondVerificationMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.secondVerificationEvent;
    }
}
