/*
 * Launches an in-app Weibo share screen through an implicit Intent and turns the result it returns
 * into a share status, a report and a trace entry. share checks the context, trims the content,
 * packs the bean and starts the screen for a result from an Activity. shareCallBack then reads the
 * outcome code from the returned Intent, along with the bean under the same extra_share_data key
 * that share writes. It notifies the ShareActivity, closes the dialog and finishes the activity.
 */
package com.sankuai.android.share.keymodule.shareChannel.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.nom.annotation.NomApiInterface;
import com.meituan.android.nom.annotation.NomServiceInterface;
import com.meituan.android.nom.lyingkit.LyingkitTraceBody;
import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.ShareDialog;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.keymodule.ServiceShareUtils;
import com.sankuai.android.share.keymodule.ShareBaseService;
import com.sankuai.android.share.util.MgeUtils;

@NomServiceInterface(group = "share", module = "share", name = "weiboService")
public class WeiboShareService extends ShareBaseService {

    /**
     * Custom-scheme URI that the launch Intent targets; together with setPackage below, it
     * resolves only within this app's own package.
     */
    private static final String WEIBO_ACTIVITY_URL = "imeituan://www.meituan.com/weiboShareActivity";

    @Override
    @NomApiInterface(name = "weibo")
    public void share(LyingkitTraceBody rootTraceBody, Context context, IShareBase.ShareType shareType, ShareBaseBean shareData, OnShareListener listener) {
        // Entry is traced with code "0" before any check; the null-context path and the
        // launch-failure path below use "1".
        ServiceShareUtils.trace(rootTraceBody, "0", "调用微博分享 Service 接口成功");
        if (context == null) {
            ServiceShareUtils.trace(rootTraceBody, "1", "微博分享传入数据类型异常---context = null");
            return;
        }

        if (context instanceof Activity) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(WEIBO_ACTIVITY_URL));
            // Content longer than 1024 characters is cut to its first 1024, so 1500 characters
            // become 1024; setContent is called on the caller's own bean.
            if (!TextUtils.isEmpty(shareData.getContent()) && shareData.getContent().length() > 1024) {
                shareData.setContent(shareData.getContent().substring(0, 1024));
            }
            intent.putExtra("extra_share_data", shareData);
            // The launching context's hash code travels with the request, alongside the bean.
            intent.putExtra("hashCode", context.hashCode());
            intent.setPackage(context.getPackageName());

            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            // Without an Activity nothing is launched and the listener is not called; only the
            // bean's title, content, URL and image URL are traced.
            ServiceShareUtils.trace(rootTraceBody, "1", "微博分享唤起失败---title:" + shareData.getTitle() + "  content:" + shareData.getContent() + " URLString:" + shareData.getUrl() + " imageURLString:" + shareData.getImageUrl());
        }
    }


    @NomApiInterface(name = "shareCallBack")
    private void shareCallBack(LyingkitTraceBody rootTraceBody, int requestCode, Intent data, ShareActivity activity, ShareDialog shareDialog) {
        if (activity == null) {
            return;
        }
        ShareBaseBean shareData = null;
        if (data != null) {
            shareData = data.<ShareBaseBean>getParcelableExtra("extra_share_data");
        }
        // Within this branch, extra_call_back maps 0 to complete, 2 to cancel and 1 to failed. Any
        // other value, including the -1 default, reports nothing, but the dialog and activity are
        // still closed below.
        if (requestCode == Activity.RESULT_OK) {
            switch (data.getIntExtra("extra_call_back", -1)) {
                case 0:
                    activity.onShareResult(IShareBase.ShareType.SINA_WEIBO, OnShareListener.ShareStatus.COMPLETE);
                    MgeUtils.reportShareResult(activity, shareData, "success", "-999");
                    ServiceShareUtils.trace(rootTraceBody, "0", "微博 分享成功");
                    break;
                case 2:
                    activity.onShareResult(IShareBase.ShareType.SINA_WEIBO, OnShareListener.ShareStatus.CANCEL);
                    MgeUtils.reportShareResult(activity, shareData, "fail", "2");
                    ServiceShareUtils.trace(rootTraceBody, "1", "微博 分享取消");
                    break;
                case 1:
                    activity.onShareResult(IShareBase.ShareType.SINA_WEIBO, OnShareListener.ShareStatus.FAILED);
                    MgeUtils.reportShareResult(activity, shareData, "fail", "-999");
                    ServiceShareUtils.trace(rootTraceBody, "1", "微博 分享失败");
                    break;
            }
        }

        if (shareDialog != null) {
            shareDialog.onShareFinished();
        }
        // The hosting ShareActivity is finished on every path past the null check, whatever the
        // outcome.
        activity.finish();
    }
}
