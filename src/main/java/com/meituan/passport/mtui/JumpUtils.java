/*
 * Routes page switches to the FragmentStarter of a context implementing ContainerExtension; for
 * any other or null context, calls do nothing.
 */
package com.meituan.passport.mtui;

import android.content.Context;
import android.os.Bundle;

import com.meituan.passport.PassportUIConfig;

public class JumpUtils {

    public static void jumpDynamicAccountLogin(Context context) {
        jumpToFragment(context, "DynamicAccountLoginFragment");
    }

    /**
     * 跳转到指定Fragment
     */
    public static void jumpToFragment(Context context, String tag) {
        if ((context != null) && (context instanceof ContainerExtension)) {
            ((ContainerExtension) context).getFragmentStarter().startFragment(tag, null);
        }
    }

    public static void jumpToFragmentWithArgs(Context context, String tag, Bundle args) {
        if ((context != null) && (context instanceof ContainerExtension)) {
            ((ContainerExtension) context).getFragmentStarter().startFragment(tag, args);
        }
    }
    /**
     * Chooses the phone login page or the account login page from the PassportUIConfig preference.
     */
    public static void jumpMobileOrAccountLogin(Context context) {
        if (PassportUIConfig.preferMobileLogin()) {
            jumpToFragment(context, "MobileLoginFragment");
        } else {
            jumpToFragment(context, "AccountLoginFragment");
        }
    }
}
