/*
 * show picks one content and records in the caller's trace whether there was any. It then starts
 * ShareActivity with that content under EXTRA_SHARE_DATA through ShareUtils.startShare. This
 * intent sets neither "extra_show_channel" nor "filter", so ShareActivity offers all its panel
 * channels and broadcasts nothing back.
 */
package com.sankuai.android.share.keymodule.SharePanel;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.meituan.android.nom.annotation.NomApiInterface;
import com.meituan.android.nom.annotation.NomServiceInterface;
import com.meituan.android.nom.lyingkit.LyingkitTraceBody;
import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.keymodule.ServiceShareUtils;
import com.sankuai.android.share.util.ShareUtils;

/**
 * Opens the share panel ("share_panelService_show") over the activity with the content: the one
 * given, else the first of the per-channel ones; without content it opens nothing.
 */
@NomServiceInterface(group = "share", module = "share", name = "panelService")
public class SharePanelService {

    /**
     * shareBean wins over shareBeans. Of the array, only valueAt(0) is used, the entry with the
     * smallest key.
     */
    @NomApiInterface(name = "show")
    void show(LyingkitTraceBody rootTraceBody, Activity activity, SparseArray<ShareBaseBean> shareBeans,
              ShareBaseBean shareBean, ShareChannelListener listener, boolean hasButton, int buttonType,
              boolean enabled) {
        ShareBaseBean data = shareBean != null ? shareBean
                : shareBeans != null && shareBeans.size() > 0 ? shareBeans.valueAt(0) : null;
        // With neither given, trace code "1" is written and nothing is started.
        if (data == null) {
            ServiceShareUtils.trace(rootTraceBody, "1", "share panel: no content to share");
            return;
        }
        ServiceShareUtils.trace(rootTraceBody, "0", "share panel opened");
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_SHARE_DATA, data);
        ShareUtils.startShare(activity, intent);
    }
}
