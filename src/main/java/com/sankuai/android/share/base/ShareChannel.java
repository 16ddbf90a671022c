package com.sankuai.android.share.base;

import com.sankuai.android.share.interfaces.IShareBase;

/**
 * The platforms that the OAuth share screen posts to, each with the share type of its action.
 */
public enum ShareChannel {
    SINA_WEIBO(IShareBase.ShareType.SINA_WEIBO),
    RENREN(IShareBase.ShareType.RENREN),
    TENCENT_WEIBO(IShareBase.ShareType.TENCENT_WEIBO);

    public final IShareBase.ShareType shareType;

    ShareChannel(IShareBase.ShareType shareType) {
        this.shareType = shareType;
    }
}
