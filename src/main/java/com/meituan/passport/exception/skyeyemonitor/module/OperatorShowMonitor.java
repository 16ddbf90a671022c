/*
 * Reports which login screen was shown, plus prelogin success, all under the operator_show event.
 * Each show method sends its own type and label with the caller's extras.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class OperatorShowMonitor implements IPassportMonitor {

    /**
     * Takes no extras and passes null to report, so this report carries no extra fields.
     */
    public void reportPreloginSuccess() {
        SkyeyeCenter.report(getBizName(), getEventName(), "operator_prelogin_success", null);
    }

    /**
     * The four show methods differ only in type string and label. A further login screen needs
     * another method of the same form.
     */
    public void showOneKeyLogin(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(), "show_operator_login",
                "展示一键登录",
                extras);
    }

    public void showDynamicLogin(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(), "show_dynamic_login",
                "展示短信登录",
                extras);
    }

    public void showAccountLogin(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(), "show_account_login",
                "展示密码登录",
                extras);
    }

    public void showSsoLogin(Map<String, Object> extras) {
        SkyeyeCenter.reportWithExtra(getBizName(), getEventName(), "show_sso_login",
                "展示同账号登录", extras);
    }

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.bizName;
    }

    @Override
    public String getEventName() {
        return SkyEyeMonitorConstants.operatorShowEvent;
    }
}
