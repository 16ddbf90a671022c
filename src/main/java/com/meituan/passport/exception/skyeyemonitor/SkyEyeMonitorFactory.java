/*
 * Turns an event name into a new monitor object and keeps one shared factory instance. Callers
 * pass one of the event strings from SkyEyeMonitorConstants. The result is typed as
 * IPassportMonitor, which exposes only the two name getters, so a caller must cast to the concrete
 * class to reach its report methods. Each monitor then reads bizName and its own event name back
 * when it calls SkyeyeCenter.
 */
package com.meituan.passport.exception.skyeyemonitor;

import com.meituan.passport.exception.skyeyemonitor.module.AccountLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.AccountNegativeLogout;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileLoginGetMobileMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileMeituanLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTeleLoginGetMobileMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTeleMeituanLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTelecomLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.DynamicLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.IPassportMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.IdentifyVerificationMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.LoginErrorMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.NewShareLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OauthLoginBindedMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OauthLoginUnbindedMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OperatorShowMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.SecondVerificationMonitor;

public class SkyEyeMonitorFactory {
    /**
     * Shared instance, created lazily by getInstance. The factory holds no other state, so any
     * instance would behave the same.
     */
    private static SkyEyeMonitorFactory instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SkyEyeMonitorFactory getInstance() {
        if (instance == null) {
            instance = new SkyEyeMonitorFactory();
        }
        return instance;
    }

    /**
     * Private, so instances come only through getInstance.
     */
    private SkyEyeMonitorFactory() {

    }

    /**
     * Returns a fresh monitor on every call and caches nothing, so two calls with the same type
     * give two distinct objects. The switch matches with String.equals, so case and spacing must
     * match the constant exactly. A null monitorType throws NullPointerException before any case
     * is tested.
     */
    public IPassportMonitor createMonitor(String monitorType) {
        IPassportMonitor iPassportMonitor;
        // Each case pairs one constant with its monitor class. The negativeLogoutEvent case maps
        // to AccountNegativeLogout, whose name lacks the Monitor suffix.
        switch (monitorType) {
            case SkyEyeMonitorConstants.dynamicLoginEvent:
                iPassportMonitor = new DynamicLoginMonitor();
                break;
            case SkyEyeMonitorConstants.accountLoginEvent:
                iPassportMonitor = new AccountLoginMonitor();
                break;
            case SkyEyeMonitorConstants.oauthLoginBindedEvent:
                iPassportMonitor = new OauthLoginBindedMonitor();
                break;
            case SkyEyeMonitorConstants.oauthLoginUnbindedEvent:
                iPassportMonitor = new OauthLoginUnbindedMonitor();
                break;
            case SkyEyeMonitorConstants.newShareLoginEvent:
                iPassportMonitor = new NewShareLoginMonitor();
                break;
            case SkyEyeMonitorConstants.chinaMobileLoginEvent:
                iPassportMonitor = new ChinaMobileLoginMonitor();
                break;
            case SkyEyeMonitorConstants.chinaTelecomLoginEvent:
                iPassportMonitor = new ChinaTelecomLoginMonitor();
                break;
            case SkyEyeMonitorConstants.chinaMobileLoginGetMobileEvent:
                iPassportMonitor = new ChinaMobileLoginGetMobileMonitor();
                break;
            case SkyEyeMonitorConstants.chinaTelecomLoginGetMobileEvent:
                iPassportMonitor = new ChinaTeleLoginGetMobileMonitor();
                break;
            case SkyEyeMonitorConstants.identifyVerificationEvent:
                iPassportMonitor = new IdentifyVerificationMonitor();
                break;
            case SkyEyeMonitorConstants.secondVerificationEvent:
                iPassportMonitor = new SecondVerificationMonitor();
                break;
            case SkyEyeMonitorConstants.loginErrorEvent:
                iPassportMonitor = new LoginErrorMonitor();
                break;
            case SkyEyeMonitorConstants.operatorShowEvent:
                iPassportMonitor = new OperatorShowMonitor();
                break;
            case SkyEyeMonitorConstants.negativeLogoutEvent:
                iPassportMonitor = new AccountNegativeLogout();
                break;
            case SkyEyeMonitorConstants.chinaMobileMeituanLoginEvent:
                iPassportMonitor = new ChinaMobileMeituanLoginMonitor();
                break;
            case SkyEyeMonitorConstants.chinaTelecomMeituanLoginEvent:
                iPassportMonitor = new ChinaTeleMeituanLoginMonitor();
                break;
            // Any unrecognised type, for example "Dynamic_Login" or "", falls back to
            // DynamicLoginMonitor. A typo in the type name therefore gives a monitor that reports
            // under dynamic_login, with no error raised. A later cast to any other concrete class
            // then throws ClassCastException.
            default:
                iPassportMonitor = new DynamicLoginMonitor();
                break;
        }
        return iPassportMonitor;
    }

}
