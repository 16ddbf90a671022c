package com.sankuai.android.share.task;

import com.sankuai.android.share.base.ShareChannel;
import com.sankuai.android.share.base.ShareResult;

/**
 * Told how the post to a platform ended.
 */
public interface ShareCallback {
    void onShareResult(ShareChannel shareChannel, ShareResult shareResult);
}
