/*
 * Broadcast action names for logout and user initialization, plus KNB channel names for setting
 * user info and closing the web view.
 */
package com.meituan.passport;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserCenterConstants {

    public static final String actionLogout = "com.meituan.passport.action.logout";
    public static final String actionInitUser = "com.meituan.passport.action.init.user";

    public static final String channelSetUserInfo = "KNB.Channel.Account.SetUserInfo";
    public static final String channelFinishWebView = "KNB.Channel.Account.FinishWebView";
}
