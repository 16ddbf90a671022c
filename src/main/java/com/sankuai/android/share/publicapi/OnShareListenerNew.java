package com.sankuai.android.share.publicapi;

import com.meituan.android.nom.lyingkit.base.LyingkitBaseCustom;

/**
 * 用户分享后、取消分享、失败的回调接口
 */
public interface OnShareListenerNew extends LyingkitBaseCustom {
    /**
     * 分享结束后触发
     */
    void onShareFinished(ShareDataBean.ShareType shareType, ShareStatus status);

    /**
     * 发起一次分享时触发
     */
    void onShareEvent(int shareType);

    /**
     * 分享结果状态
     */
    enum ShareStatus {
        /**
         * 分享完成
         */
        COMPLETE,
        /**
         * 分享出错
         */
        FAILED,
        /**
         * 放弃分享
         */
        CANCEL
    }


}
