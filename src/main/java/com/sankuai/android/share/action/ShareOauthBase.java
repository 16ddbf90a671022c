package com.sankuai.android.share.action;

import android.content.Context;

import com.sankuai.android.share.keymodule.shareChannel.weixin.action.ShareBase;

/**
 * A channel whose platform is reached through the account's third-party login.
 */
public abstract class ShareOauthBase extends ShareBase {

    public ShareOauthBase(Context context) {
        super(context);
    }
}
