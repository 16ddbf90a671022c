package com.meituan.passport.plugins;

import android.content.Intent;

import com.meituan.passport.config.RestConfig;
import com.meituan.passport.pojo.OAuthResult;

/**
 * The app's third-party sign-ins (weixin, QQ, ...): the intent that starts one and what its answer
 * says. Without the app's hook they are the passport's OAuthCenter's: none starts (no third-party
 * SDK is here), an answer's extras are read.
 */
public class OAuthHook {

    public Intent getLoginIntent(String type) {
        return RestConfig.getInstance().getOAuthCenter().getAuthIntent(type);
    }

    public OAuthResult parseResult(Intent data) {
        return RestConfig.getInstance().getOAuthCenter().parseResult(data);
    }

    /** What a cancelled sign-in tells the user: nothing, unless the app's hook says. */
    public String getErrorMessage(Intent data) {
        return null;
    }
}
