/*
 * Bridges the share actions' OnShareListener to ShareCallback. send looks up the channel's action
 * through ShareUtil, starts the share, and maps the action's status back to a ShareResult for the
 * same channel.
 */
package com.sankuai.android.share.util;

import android.app.Activity;

import com.sankuai.android.share.base.ShareChannel;
import com.sankuai.android.share.base.ShareResult;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.task.ShareCallback;

/**
 * Posts the content to one platform through its share action, and tells the callback how it
 * ended; content that is missing fails at once.
 */
public final class ShareSender {
    private ShareSender() {
    }

    public static void send(Activity activity, final ShareChannel channel, ShareBaseBean data,
                            final ShareCallback callback) {
        // The callback hears FAILED synchronously, before any action is built.
        if (data == null) {
            callback.onShareResult(channel, ShareResult.FAILED);
            return;
        }
        IShareBase action = ShareUtil.getShareAction(activity, channel.shareType);
        action.share(data, new OnShareListener() {
            @Override
            public void onShareResult(IShareBase.ShareType shareType, ShareStatus shareStatus) {
                // COMPLETE maps to SUCCESS and CANCEL to CANCEL; every other status, including
                // FAILED, maps to FAILED.
                ShareResult result = shareStatus == ShareStatus.COMPLETE ? ShareResult.SUCCESS
                        : shareStatus == ShareStatus.CANCEL ? ShareResult.CANCEL : ShareResult.FAILED;
                callback.onShareResult(channel, result);
            }
        });
    }
}
