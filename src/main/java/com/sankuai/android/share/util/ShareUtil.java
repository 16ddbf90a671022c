/*
 * Maps each share type to the action class that posts to that platform, and in shareWithType runs
 * that action directly with a listener. getShareAction builds a new action on every call, so no
 * state is kept between shares. shareWithType turns an unmapped type into an immediate FAILED
 * status instead of calling a method on null.
 */
package com.sankuai.android.share.util;

import android.content.Context;

import com.sankuai.android.share.action.ShareByClipboard;
import com.sankuai.android.share.action.ShareByEmail;
import com.sankuai.android.share.action.ShareByQQ;
import com.sankuai.android.share.action.ShareByQZone;
import com.sankuai.android.share.action.ShareByRenRen;
import com.sankuai.android.share.action.ShareBySinaWeibo;
import com.sankuai.android.share.action.ShareBySms;
import com.sankuai.android.share.action.ShareByTencentWeibo;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.keymodule.shareChannel.weixin.action.ShareByWeixin;

/**
 * Shares straight to one channel, without the share panel.
 */
public class ShareUtil {

    /**
     * The channel's action, or null for a channel that has none.
     */
    public static IShareBase getShareAction(Context context, IShareBase.ShareType shareType) {
        switch (shareType) {
            // Both WEIXIN_FRIEDN and WEIXIN_CIRCLE go to one action class, which is given the type
            // to tell the two apart.
            case WEIXIN_FRIEDN:
            case WEIXIN_CIRCLE:
                return new ShareByWeixin(context, shareType);
            case SINA_WEIBO:
                return new ShareBySinaWeibo(context);
            case TENCENT_WEIBO:
                return new ShareByTencentWeibo(context);
            case RENREN:
                return new ShareByRenRen(context);
            case QQ:
                return new ShareByQQ(context);
            case QZONE:
                return new ShareByQZone(context);
            case SMS:
                return new ShareBySms(context);
            case EMAIL:
                return new ShareByEmail(context);
            case COPY:
                return new ShareByClipboard(context);
            // Any share type not listed above gets null, so callers must check the result, as
            // shareWithType does.
            default:
                return null;
        }
    }

    /**
     * A channel without an action ends FAILED at once.
     */
    public static void shareWithType(Context context, IShareBase.ShareType shareType, ShareBaseBean data,
                                     OnShareListener listener) {
        IShareBase action = getShareAction(context, shareType);
        if (action == null) {
            // The listener may be null, and the failure is then reported to no one.
            if (listener != null) {
                listener.onShareResult(shareType, OnShareListener.ShareStatus.FAILED);
            }
            return;
        }
        // The listener, possibly null, is passed to the action unchanged.
        action.share(data, listener);
    }
}
