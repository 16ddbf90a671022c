// Stand-in for the third-party login's account name loader, a sign-in service: it would ask the
// platform for the user's name; no platform is set up here, so it shows the name that the login
// kept, if any, and asks nobody.
package com.sankuai.meituan.oauth;

import android.content.Context;
import android.widget.TextView;

public class OauthNameLoader {

    public static void loadSinaName(OauthManager manager, TextView nameView, Context context) {
        showKeptName(manager, "sina", nameView);
    }

    public static void loadTencentName(OauthManager manager, TextView nameView, Context context) {
        showKeptName(manager, "tencent_weibo", nameView);
    }

    public static void loadRenrenName(OauthManager manager, TextView nameView, Context context) {
        showKeptName(manager, "renren", nameView);
    }

    private static void showKeptName(OauthManager manager, String platform, TextView nameView) {
        OauthResult account = manager.getAccount(platform);
        if (account != null && account.getName() != null && nameView != null) {
            nameView.setText(account.getName());
        }
    }
}
