/*
 * Posts a share to RenRen over HTTPS with an OAuth token kept by OauthManager. If the "renren"
 * token is not valid, share only starts authorization and sends nothing. Otherwise it builds a
 * comment-and-link request and runs it with HttpsRequest. The request's onError and onSuccess
 * overrides notify the listener and then show a result message.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ShareByRenRen extends ShareOauthBase {
    /**
     * Obtained through getInstance with the application context, not the possibly short-lived
     * context passed in.
     */
    private OauthManager oauthManager;

    public ShareByRenRen(Context context) {
        super(context);
        oauthManager = OauthManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void share(final ShareBaseBean data, final OnShareListener onShareListener) {
        // When the token is invalid, authorization starts and the method returns without sharing
        // or calling the listener.
        if (!oauthManager.isTokenValid("renren")) {
            authorize("renren");
        } else {
            if (data != null) {
                // The comment is the raw content followed directly by the URL-encoded link. The
                // link is also sent encoded on its own under "url".
                String text = data.getContent() + Uri.encode(data.getUrl());

                // Flat name/value array: each name is followed by its value.
                String[] params = new String[] {
                        "comment", text,
                        "url", Uri.encode(data.getUrl()),
                        "access_token", oauthManager.getResult("renren").getAccessToken()
                };
                HttpsRequest httpRequest = new HttpsRequest(
                        oauthManager.getShareUrl("renren"),
                        params) {

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        if (onShareListener != null) {
                            // The listener gets FAILED before the error text is parsed, so it is
                            // notified even if parsing fails.
                            onShareListener.onShareResult(IShareBase.ShareType.RENREN, OnShareListener.ShareStatus.FAILED);
                        }
                        // Expects the exception message to be JSON shaped like
                        // {"error":{"message":...}}. For example, a message of "bad token" gives
                        // the text "bad token" followed by the failure string.
                        String msg = "";
                        if (e != null && e.getMessage() != null) {
                            String errorStr = e.getMessage();
                            try {
                                JSONObject json = new JSONObject(errorStr);

                                if (json.has("error")) {
                                    JSONObject error = json.getJSONObject("error");
                                    if (error.has("message")) {
                                        msg = error.getString("message");
                                    }
                                }
                            } catch (JSONException e1) {
                                // A message that is not JSON leaves msg empty, so only the generic
                                // failure text is shown.
                                e1.printStackTrace();
                            }
                        }

                        // The server message and the failure string are joined with no separator.
                        ShareHelper.setMessage(ShareByRenRen.this.context,
                                msg + ShareByRenRen.this.context.getString(R.string.share_by_renren_failed));
                    }

                    @Override
                    protected void onSuccess(String baos) throws Exception {
                        super.onSuccess(baos);
                        // The listener is told COMPLETE before the success message is shown.
                        if (onShareListener != null) {
                            onShareListener.onShareResult(IShareBase.ShareType.RENREN, OnShareListener.ShareStatus.COMPLETE);
                        }
                        ShareHelper.setMessage(ShareByRenRen.this.context, R.string.share_by_renren_success);
                    }
                };
                httpRequest.execute();
            }
        }
    }
}
