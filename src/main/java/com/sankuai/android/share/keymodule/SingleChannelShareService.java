/*
 * The kernel's single-channel api writes a success step naming the channel to the trace. It then
 * passes context, channel, content and listener unchanged to ShareUtil.shareWithType, which
 * carries out the share.
 */
package com.sankuai.android.share.keymodule;

import android.content.Context;

import com.meituan.android.nom.annotation.NomApiInterface;
import com.meituan.android.nom.annotation.NomServiceInterface;
import com.meituan.android.nom.lyingkit.LyingkitTraceBody;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.ShareUtil;

/**
 * Shares to one channel without the panel ("share_singleChannelService_single"): the channel's
 * action gets the content and tells the listener how it ended.
 */
@NomServiceInterface(group = "share", module = "share", name = "singleChannelService")
public class SingleChannelShareService extends ShareBaseService {

    @Override
    @NomApiInterface(name = "single")
    public void share(LyingkitTraceBody rootTraceBody, Context context, IShareBase.ShareType shareType,
                      ShareBaseBean shareData, OnShareListener listener) {
        // The "0" is written before the share starts, so it records that the call was made, not
        // how the share ended; only the listener learns that.
        ServiceShareUtils.trace(rootTraceBody, "0", "single channel share: " + shareType);
        ShareUtil.shareWithType(context, shareType, shareData, listener);
    }
}
