// Stand-in for the Weibo open SDK's share handler. The Weibo app is not installed on this device:
// a share says so and ends failed at once, through the activity's callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String NOT_INSTALLED = "Weibo is not installed";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Toast.makeText(activity, NOT_INSTALLED, Toast.LENGTH_SHORT).show();
        if (activity instanceof WbShareCallback) {
            ((WbShareCallback) activity).onWbShareFail();
        }
    }

    /** No Weibo screen is ever opened, so no result is Weibo's: nothing is called. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
