/*
 * Receives the QQ SDK's share-result callbacks and forwards each outcome through
 * LyingkitKernelImpl.invoke under the share_qqShareService_shareCallBack key. The outcome is
 * marked complete, failed or cancelled, and is sent with the share bean, listener and share type
 * given at construction. The trace body is set only by the second constructor and travels inside
 * the zone with each call. A private helper builds a statistics event from the same fields,
 * falling back to empty strings when no share bean is present.
 */
package com.sankuai.android.share.keymodule.shareChannel.qq;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.base.share.ShareBackFlowLifecycleCallbacks;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.nom.lyingkit.LyingkitKernelImpl;
import com.meituan.android.nom.lyingkit.LyingkitTraceBody;
import com.meituan.android.nom.lyingkit.LyingkitZone;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.bean.QQCallbackBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.util.MgeUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QQShareListener implements IUiListener {

    private OnShareListener shareListener;
    private Context context;
    private IShareBase.ShareType shareType;
    private ShareBaseBean shareBean;
    private LyingkitTraceBody traceBody;

    /**
     * Leaves traceBody null, so zones built by the callbacks carry no trace.
     */
    public QQShareListener(OnShareListener listener, Context context, IShareBase.ShareType shareType, ShareBaseBean shareBaseBean) {
        this.shareListener = listener;
        this.context = context;
        this.shareType = shareType;
        this.shareBean = shareBaseBean;
    }

    public QQShareListener(LyingkitTraceBody traceBody, OnShareListener shareListener, Context context, IShareBase.ShareType shareType, ShareBaseBean shareBean) {
        this.traceBody = traceBody;
        this.shareListener = shareListener;
        this.context = context;
        this.shareType = shareType;
        this.shareBean = shareBean;
    }

    @Override
    public void onComplete(Object o) {

        QQCallbackBean shareCallbackBean = new QQCallbackBean();
        shareCallbackBean.shareBean = shareBean;
        shareCallbackBean.shareListener = shareListener;
        shareCallbackBean.shareStatus = OnShareListener.ShareStatus.COMPLETE;
        shareCallbackBean.shareType = shareType;
        // Each callback builds a fresh QQCallbackBean that differs only in shareStatus. The
        // listener is not called here; it travels inside the bean to the invoked handler.
        LyingkitKernelImpl.invoke(new LyingkitZone("share", "5.23.8", traceBody, "0"), "share_qqShareService_shareCallBack", shareCallbackBean);

    }

    @Override
    public void onError(UiError uiError) {

        QQCallbackBean shareCallbackBean = new QQCallbackBean();
        shareCallbackBean.shareBean = shareBean;
        shareCallbackBean.shareListener = shareListener;
        shareCallbackBean.shareStatus = OnShareListener.ShareStatus.FAILED;
        shareCallbackBean.shareType = shareType;
        // The error details in uiError are not copied into the bean; only the FAILED status is
        // sent.
        LyingkitKernelImpl.invoke(new LyingkitZone("share", "5.23.8", traceBody, "0"), "share_qqShareService_shareCallBack", shareCallbackBean);
    }

    @Override
    public void onCancel() {
        QQCallbackBean shareCallbackBean = new QQCallbackBean();
        shareCallbackBean.shareBean = shareBean;
        shareCallbackBean.shareListener = shareListener;
        shareCallbackBean.shareStatus = OnShareListener.ShareStatus.CANCEL;
        shareCallbackBean.shareType = shareType;
        // Same payload as onComplete and onError, with the CANCEL status.
        LyingkitKernelImpl.invoke(new LyingkitZone("share", "5.23.8", traceBody, "0"), "share_qqShareService_shareCallBack", shareCallbackBean);
    }

    /**
     * Does nothing when result is empty or Statistics is not initialized. The title pair comes
     * from shareType: QQ and QZONE each get their own values, and any other type, including null,
     * gets empty strings. The ind argument is logged as the sort field.
     */
    private void reportShareResult(String result, String ind) {
        if (TextUtils.isEmpty(result) || !Statistics.isInitialized()) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        if (shareType == IShareBase.ShareType.QQ) {
            paramsMap.put("title", "qq");
            paramsMap.put("title_name", "QQ好友");
        } else if (shareType == IShareBase.ShareType.QZONE) {
            paramsMap.put("title", "qqzone");
            paramsMap.put("title_name", "QQ空间");
        } else {
            paramsMap.put("title", "");
            paramsMap.put("title_name", "");
        }
        paramsMap.put("result", result);
        // With a null shareBean, every bean-derived field becomes an empty string and
        // getContentType is skipped, because that method reads shareBean without a null check.
        if (shareBean != null) {
            paramsMap.put("bg_name", TextUtils.isEmpty(shareBean.getBg()) ? "" : shareBean.getBg());
            paramsMap.put("bu_name", TextUtils.isEmpty(shareBean.getBu()) ? "" : shareBean.getBu());
            paramsMap.put("cid", shareBean.getCid());
            paramsMap.put("type", getContentType());
        } else {
            paramsMap.put("bg_name", "");
            paramsMap.put("bu_name", "");
            paramsMap.put("cid", "");
            paramsMap.put("type", "");
        }
        paramsMap.put("main_title", shareBean != null ? shareBean.getTitle() : "");
        paramsMap.put("sub_title", shareBean != null ? shareBean.getContent() : "");
        paramsMap.put("image_url", shareBean != null ? shareBean.getImageURL() : "");
        paramsMap.put("wxapp", "");
        // The page name comes from a static lookup on ShareBackFlowLifecycleCallbacks rather than
        // from this listener's context.
        paramsMap.put("pagenm", ShareBackFlowLifecycleCallbacks.getPageName());
        paramsMap.put("sort", ind);
        paramsMap.put("appshare", shareBean != null ? shareBean.getAppShare() : "");
        MgeUtils.logEvent(context, "b_e7rrs", "c_sxr976a", paramsMap);
    }

    /**
     * Requires a non-null shareBean. A URL or the H5 flag takes priority over an image. For
     * example, a bean with both url and imageURL set yields H5, one with only imageURL yields the
     * image label, and one with neither yields an empty string.
     */
    private String getContentType() {
        String type = "";
        if (!TextUtils.isEmpty(shareBean.getUrl()) || shareBean.isH5Share()) {
            type = "H5";
        } else if (!TextUtils.isEmpty(shareBean.getImageURL())) {
            type = "图片";
        }
        return type;
    }
}
