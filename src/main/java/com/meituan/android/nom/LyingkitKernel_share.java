/*
 * Fills the three lookup maps inherited from LyingkitKernelAnnotation in the constructor, so every
 * service key and alias here resolves as soon as an instance exists. Alias names and real method
 * names differ in places, and one service class can carry more than one alias, each with its own
 * parameter list.
 */
package com.meituan.android.nom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.meituan.android.nom.base.LyingkitKernelAnnotation;
import com.meituan.android.nom.lyingkit.LyingkitTraceBody;
import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.ShareDialog;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.keymodule.SharePanel.SharePanelService;
import com.sankuai.android.share.keymodule.SingleChannelShareService;
import com.sankuai.android.share.keymodule.shareChannel.weibo.WeiboShareService;

/**
 * The kernel's table of the "share" flag (LyingkitKernelImpl loads it by this name): the share
 * services that carry a NomServiceInterface mark of group "share", each api by its
 * NomApiInterface name, with the method's parameter types.
 */
public class LyingkitKernel_share extends LyingkitKernelAnnotation {

    public LyingkitKernel_share() {
        // Service key of the panel; the aliases below that start with it belong to this class.
        serviceMap.put("share_panelService", SharePanelService.class);
        apiMap.put("share_panelService_show", "show");
        // Eight types in order: the trace body first, then the caller's arguments. boolean.class
        // and int.class are primitive types, which are different Class objects from Boolean.class
        // and Integer.class.
        paramsMap.put("share_panelService_show", new Class<?>[]{LyingkitTraceBody.class, Activity.class,
                SparseArray.class, ShareBaseBean.class, ShareChannelListener.class, boolean.class, int.class,
                boolean.class});
        serviceMap.put("share_singleChannelService", SingleChannelShareService.class);
        // The alias ends in "single", but the method it names is "share".
        apiMap.put("share_singleChannelService_single", "share");
        paramsMap.put("share_singleChannelService_single", new Class<?>[]{LyingkitTraceBody.class, Context.class,
                IShareBase.ShareType.class, ShareBaseBean.class, OnShareListener.class});
        serviceMap.put("share_weiboService", WeiboShareService.class);
        // This is the same method name as the single-channel alias, told apart by the class that
        // each service key gives.
        apiMap.put("share_weiboService_weibo", "share");
        paramsMap.put("share_weiboService_weibo", new Class<?>[]{LyingkitTraceBody.class, Context.class,
                IShareBase.ShareType.class, ShareBaseBean.class, OnShareListener.class});
        // This alias has no serviceMap entry of its own, since its prefix "share_weiboService" was
        // put above.
        apiMap.put("share_weiboService_shareCallBack", "shareCallBack");
        paramsMap.put("share_weiboService_shareCallBack", new Class<?>[]{LyingkitTraceBody.class, int.class,
                Intent.class, ShareActivity.class, ShareDialog.class});
    }
}
