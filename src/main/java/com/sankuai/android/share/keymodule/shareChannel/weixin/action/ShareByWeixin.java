/*
 * share checks the content and builds an IWXAPI from the manifest key, giving up on each failure
 * with a message left in ShareHelper. Otherwise it registers the app, wraps the content as text or
 * a web page, addresses the request to a chat or the moments, and reports whether sending worked.
 * Each path calls notify once with this instance's shareType.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.action;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareHelper;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.util.ManifestUtil;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat (WEIXIN_FRIEDN) or to the moments (WEIXIN_CIRCLE) through the WeChat
 * app, with the app id of the manifest's "weixin_key". A link is sent as a web page, content
 * without a link as text. It fails when no app id is set, WeChat is not installed or the request
 * is refused.
 */
public class ShareByWeixin extends ShareBase {
    /**
     * Chooses the scene of the request and is also the type reported to the listener.
     */
    private final IShareBase.ShareType shareType;

    public ShareByWeixin(Context context, IShareBase.ShareType shareType) {
        super(context);
        this.shareType = shareType;
    }

    @Override
    public void share(ShareBaseBean data, OnShareListener onShareListener) {
        if (data == null) {
            ShareHelper.setMessage(context, R.string.share_cannot_empty);
            notify(onShareListener, OnShareListener.ShareStatus.FAILED);
            return;
        }
        String appId = ManifestUtil.getWeixinKey(context);
        // No key means no api, so a missing app id also ends with the not-installed message.
        IWXAPI api = TextUtils.isEmpty(appId) ? null : WXAPIFactory.createWXAPI(context, appId, true);
        if (api == null || !api.isWXAppInstalled()) {
            ShareHelper.setMessage(context, R.string.share_weixin_not_installed);
            notify(onShareListener, OnShareListener.ShareStatus.FAILED);
            return;
        }
        api.registerApp(appId);
        WXMediaMessage message;
        // getUrl returns "" rather than null, so an absent url also sends plain text.
        if (TextUtils.isEmpty(data.getUrl())) {
            WXTextObject text = new WXTextObject();
            text.text = data.getContent();
            message = new WXMediaMessage(text);
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = data.getUrl();
            message = new WXMediaMessage(page);
        }
        message.title = data.getTitleByType(shareType);
        message.description = data.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each share a different transaction tag.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Every type other than WEIXIN_CIRCLE, WEIXIN_FRIEDN included, goes to a chat.
        req.scene = shareType == IShareBase.ShareType.WEIXIN_CIRCLE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // COMPLETE here means sendReq handed the request to WeChat, not that the user finished
        // posting there.
        notify(onShareListener, api.sendReq(req)
                ? OnShareListener.ShareStatus.COMPLETE : OnShareListener.ShareStatus.FAILED);
    }

    /**
     * With a null listener the result is dropped.
     */
    private void notify(OnShareListener listener, OnShareListener.ShareStatus status) {
        if (listener != null) {
            listener.onShareResult(shareType, status);
        }
    }
}
