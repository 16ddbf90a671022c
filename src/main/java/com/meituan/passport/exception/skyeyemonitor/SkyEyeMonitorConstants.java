/*
 * Holds the business name and event names that every monitor reports under. Each event string is
 * also a case label in SkyEyeMonitorFactory.createMonitor, so these values must stay compile-time
 * constants and must stay distinct, or the switch will not compile.
 */
package com.meituan.passport.exception.skyeyemonitor;

import android.support.annotation.RestrictTo;

/**
 * The annotation limits use to the same library group, so lint flags code outside that group that
 * reads these names.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SkyEyeMonitorConstants {
    public SkyEyeMonitorConstants() {
    }

    /**
     * Business name passed as the first argument of every SkyeyeCenter call the monitors make.
     */
    public static final String bizName = "biz_passport";
    public static final String dynamicLoginEvent = "dynamic_login";
    public static final String accountLoginEvent = "account_login";
    public static final String oauthLoginBindedEvent = "oauth_login_binded";
    public static final String oauthLoginUnbindedEvent = "oauth_login_unbinded";
    public static final String newShareLoginEvent = "new_share_login";
    public static final String chinaMobileLoginEvent = "chinamobile_login";
    public static final String chinaMobileMeituanLoginEvent = "chinamobile_meituan_login";
    public static final String chinaTelecomLoginEvent = "chinatelecom_login";
    public static final String chinaTelecomMeituanLoginEvent = "chinatelecom_meituan_login";
    public static final String chinaMobileLoginGetMobileEvent = "chinamobile_login_get_mobile";
    public static final String chinaTelecomLoginGetMobileEvent = "chinatelecom_login_get_mobile";
    public static final String identifyVerificationEvent = "identify_verification";
    public static final String secondVerificationEvent = "second_verification";
    public static final String loginErrorEvent = "login_error";
    public static final String operatorShowEvent = "operator_show";
    public static final String negativeLogoutEvent = "negative_logout";
}
