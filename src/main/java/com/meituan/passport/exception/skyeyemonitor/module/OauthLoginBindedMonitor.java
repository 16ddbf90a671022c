package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;

/**
 * The monitor of the login with a bound third-party account.
 */
public class OauthLoginBindedMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.oauthLoginBindedEvent;
    }
}
