package com.sankuai.meituan.pai.base.shadow;

import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.login.LoginUtil;

/**
 * The user the risk SDK reports for: the signed-in user of the app.
 */
public class ShadowUserInfo {

    /** The signed-in user's id, "0" when signed out. */
    public static String getUserId() {
        return String.valueOf(LoginUtil.getInstance(PaiApplication.getAppContext()).getUserId());
    }
}
