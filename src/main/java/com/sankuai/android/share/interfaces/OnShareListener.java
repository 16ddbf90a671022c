package com.sankuai.android.share.interfaces;

/**
 * Told how a share went on one channel.
 */
public interface OnShareListener {

    enum ShareStatus {
        COMPLETE,
        FAILED,
        CANCEL
    }

    void onShareResult(IShareBase.ShareType shareType, ShareStatus shareStatus);
}
