/*
 * Posts a share to Tencent Weibo over HTTPS with an OAuth token from OauthManager. Without a valid
 * "tencent_weibo" token, share starts authorization and sends nothing. Otherwise it builds a form
 * from the stored OauthResult and the app id, then sends it with HttpsRequest. The onError and
 * onSuccess overrides notify the listener and show a fixed message.
 */
package com.sankuai.android.share.action;

import android.content.Context;
import android.net.Uri;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareHelper;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.meituan.oauth.HttpsRequest;
import com.sankuai.meituan.oauth.OauthManager;
import com.sankuai.meituan.oauth.OauthResult;

/**
 * 腾讯微博分享
 */

public class ShareByTencentWeibo extends ShareOauthBase {
    private OauthManager oauthManager;

    public ShareByTencentWeibo(Context context) {
        super(context);
        oauthManager = OauthManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void share(final ShareBaseBean data, final OnShareListener onShareListener) {

        // When the token is invalid, neither the request nor any listener call happens.
        if (!oauthManager.isTokenValid("tencent_weibo")) {
            authorize("tencent_weibo");
        } else {
            // Access token and open id are both read from this one stored result, so they belong
            // to the same authorization.
            OauthResult result = oauthManager.getResult("tencent_weibo");
            // Name/value pairs. The content is the raw text followed directly by the encoded link,
            // and the image URL is encoded as well.
            String[] params = new String[] {
                    "format", "json",
                    "content", data.getContent() + Uri.encode(data.getUrl()),
                    "pic_url", Uri.encode(data.getImageUrl()),
                    "access_token", result.getAccessToken(),
                    "oauth_consumer_key", oauthManager.getOauth("tencent_weibo").getAppId(),
                    "openid", result.getOpenId(),
                    "oauth_version", "2.a",
                    "scope", "all"
            };
            HttpsRequest request = new HttpsRequest(
                    oauthManager.getShareUrl("tencent_weibo"),
                    params) {

                @Override
                protected void onError(Exception e) {
                    super.onError(e);
                    if (onShareListener != null) {
                        // The listener gets FAILED first. Unlike the RenRen share, the error text
                        // is not parsed, so the message is always the fixed failure string.
                        onShareListener.onShareResult(IShareBase.ShareType.TENCENT_WEIBO, OnShareListener.ShareStatus.FAILED);
                    }
                    ShareHelper.setMessage(ShareByTencentWeibo.this.context, R.string.share_by_tencent_weibo_failed);
                }

                @Override
                protected void onSuccess(String baos) throws Exception {
                    super.onSuccess(baos);
                    if (onShareListener != null) {
                        // The listener is told COMPLETE before the fixed success message is shown.
                        onShareListener.onShareResult(IShareBase.ShareType.TENCENT_WEIBO, OnShareListener.ShareStatus.COMPLETE);
                    }
                    ShareHelper.setMessage(ShareByTencentWeibo.this.context, R.string.share_by_tencent_weibo_success);
                }
            };
            request.execute();
        }
    }
}
