package com.sankuai.android.share.interfaces;

import com.sankuai.android.share.bean.ShareBaseBean;

/**
 * One share channel: it hands the content to its target and tells the listener how it went.
 */
public interface IShareBase {

    /**
     * The channels. Each has a bit (its id) so that a set of channels is one int, as in the share
     * panel's "extra_show_channel".
     */
    enum ShareType {
        INVALID(0),
        SINA_WEIBO(1),
        TENCENT_WEIBO(1 << 1),
        QZONE(1 << 2),
        RENREN(1 << 3),
        EMAIL(1 << 4),
        QQ(1 << 5),
        SMS(1 << 6),
        WEIXIN_FRIEDN(1 << 7),
        WEIXIN_CIRCLE(1 << 8),
        COPY(1 << 9),
        MORE_SHARE(1 << 10),
        PASSWORD(1 << 11);

        public final int id;

        ShareType(int id) {
            this.id = id;
        }
    }

    void share(ShareBaseBean data, OnShareListener onShareListener);
}
