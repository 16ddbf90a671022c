package com.sankuai.meituan.pai.base.util;

import android.app.Activity;

import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.base.Navigator;

/**
 * Sends a signed-out user to the login screen.
 */
public class LoginRedirectHelper {

    /** Nothing happens without an activity or when a user is signed in. */
    public static void redirectToLogin(Activity activity) {
        if (activity != null && !UserCenter.getInstance(activity).isLogin()) {
            Navigator.Companion.gotoLogin(activity);
        }
    }
}
