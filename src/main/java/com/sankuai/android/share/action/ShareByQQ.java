/*
 * Shares to QQ by one of three routes, picked from the data. With no local image and no link, it
 * sends plain text straight to the QQ app through an explicit ACTION_SEND intent. With a link, it
 * calls the Tencent SDK's shareToQQ with title, summary, link and image URL. With a local image,
 * it calls shareToQQ with only the image path. Both SDK routes need an Activity context and report
 * through QQShareListener. The text route reports COMPLETE or FAILED directly, based on whether
 * the activity started.
 */
package com.sankuai.android.share.action;

import com.sankuai.android.share.keymodule.shareChannel.weixin.action.ShareBase;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.QQShareListener;
import com.sankuai.android.share.util.CommonUtil;
import com.sankuai.android.share.common.util.ManifestUtil;
import com.tencent.tauth.Tencent;

/**
 * QQ分享
 */

public class ShareByQQ extends ShareBase {
    /**
     * Created in the constructor from the QQ app id read from the manifest; ShareByQZone inherits
     * and uses it.
     */
    protected Tencent tencent;

    public ShareByQQ(Context context) {
        super(context);
        tencent = Tencent.createInstance(ManifestUtil.getQQAppId(context.getApplicationContext()), context.getApplicationContext());
    }

    @Override
    public void share(ShareBaseBean data, OnShareListener onShareListener) {
        if (data != null && context != null) {
            // Only a non-empty image that is also local goes to the else branch. A missing image
            // or a remote one takes the link or text route.
            if (TextUtils.isEmpty(data.getImageUrl()) || !data.isLocalImage()) {
                if (TextUtils.isEmpty(data.getUrl())) {
                    // 没有链接时直接以文本方式发送到QQ
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    PackageManager pm = context.getPackageManager();
                    String className = "";
                    // Picks the first activity in the QQ package that accepts text/plain sends. If
                    // there is none, className stays empty.
                    for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                        if (TextUtils.equals("com.tencent.mobileqq", info.activityInfo.packageName)) {
                            className = info.activityInfo.name;
                            break;
                        }
                    }
                    // The query intent served only to find the activity; this new intent carries
                    // the payload.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, data.getTitleByType(IShareBase.ShareType.QQ));
                    // Targets the activity found above explicitly, so no system chooser appears.
                    intent.setClassName("com.tencent.mobileqq", className);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_TEXT, data.getContent());
                    if (CommonUtil.startActivitySafely(context, intent)) {
                        if (onShareListener != null) {
                            onShareListener.onShareResult(IShareBase.ShareType.QQ, OnShareListener.ShareStatus.COMPLETE);
                        }
                    } else {
                        if (onShareListener != null) {
                            onShareListener.onShareResult(IShareBase.ShareType.QQ, OnShareListener.ShareStatus.FAILED);
                        }
                    }
                } else {
                    // With a context that is not an Activity, this route does nothing and the
                    // listener is never called.
                    if (context instanceof Activity) {
                        Bundle params = new Bundle();
                        // Request type 1 goes with the title, summary, targetUrl and imageUrl
                        // keys; the local-image branch below uses type 5 with only imageLocalUrl.
                        params.putInt("req_type", 1);
                        params.putString("title", data.getTitleByType(IShareBase.ShareType.QQ));
                        params.putString("summary", data.getContent());
                        params.putString("targetUrl", data.getUrl());
                        params.putString("imageUrl", data.getImageUrl());

                        tencent.shareToQQ((Activity) context, params, new QQShareListener(onShareListener, context, IShareBase.ShareType.QQ));
                    }
                }
            } else {
                // Local-image route: only the file path is passed, with no title, text or link.
                Bundle params = new Bundle();
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", data.getImageUrl());
                // The Bundle is built before this check, so a context that is not an Activity
                // builds it and then drops it with no callback.
                if (context instanceof Activity) {
                    tencent.shareToQQ((Activity) context, params, new QQShareListener(onShareListener, context, IShareBase.ShareType.QQ));
                }
            }
        }
    }

}
