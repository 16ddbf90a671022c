package com.sankuai.android.share.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sankuai.android.share.keymodule.shareChannel.weixin.action.ShareBase;
import com.sankuai.meituan.oauth.OauthLoginActivity;

/**
 * A channel whose platform is reached through the account's third-party login.
 */
public abstract class ShareOauthBase extends ShareBase {

    public ShareOauthBase(Context context) {
        super(context);
    }

    /**
     * Opens the platform's login (of the given Oauth type), which a share does not need the user
     * to be logged in for; the share is asked for again afterwards.
     */
    protected void authorize(String type) {
        Intent intent = new Intent(context, OauthLoginActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("needlogin", false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
