package com.sankuai.android.share.interfaces;

/**
 * A share listener that is also told the result code of the channel's answer.
 */
public interface ShareChannelListener extends OnShareListener {
    void onResultCode(int code);
}
