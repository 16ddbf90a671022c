package com.meituan.passport.mtui.login;

import android.support.annotation.IdRes;

import com.meituan.passport.mtui.R;

/**
 * The login pages of the login navigation graph (res/xml/passport_login_graph), by their ids there.
 */
public enum LoginNavigateType {

    ChinaMobile(R.id.passport_login_china_mobile),

    DynamicAccount(R.id.passport_login_dynamic_account),

    AccountPassword(R.id.passport_login_account_password);

    @IdRes
    private final int navigationId;

    LoginNavigateType(@IdRes int navigationId) {
        this.navigationId = navigationId;
    }

    public int getNavigationId() {
        return navigationId;
    }
}
