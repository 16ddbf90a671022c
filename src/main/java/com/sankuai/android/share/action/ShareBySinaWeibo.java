/*
 * Passes Sina Weibo sharing to WeiboShareActivity, started for result from the calling Activity.
 * The share data and the context's hash code go along as extras. A context that is not an Activity
 * does nothing, and this method never calls the listener itself.
 */
package com.sankuai.android.share.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sankuai.android.share.WeiboShareActivity;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * 新浪微博分享
 */

public class ShareBySinaWeibo extends ShareOauthBase {

    public ShareBySinaWeibo(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean data, OnShareListener onShareListener) {

        if (context instanceof Activity) {
            // The result comes back to the calling Activity's onActivityResult with request code
            // 1.
            Intent intent = new Intent(context, WeiboShareActivity.class);
            // The bean is put into the intent as an extra, so it must be Serializable or
            // Parcelable.
            intent.putExtra("extra_share_data", data);
            intent.putExtra("hashCode", context.hashCode());
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }
}
