/*
 * Shares to QZone through the Tencent instance inherited from ShareByQQ, and only when data is
 * non-null and the context is an Activity. A missing or remote image sends title, summary and
 * link; a local image sends only its path. In both cases an imageUrl list with exactly one entry
 * is attached, using a fixed default address when the data has no image. QQShareListener then
 * reports the outcome.
 */
package com.sankuai.android.share.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.QQShareListener;

import java.util.ArrayList;

public class ShareByQZone extends ShareByQQ {

    public ShareByQZone(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean data, OnShareListener onShareListener) {
        if (data != null && context != null && context instanceof Activity) {
            Bundle params = new Bundle();
            // Same image test as ShareByQQ: request type 1 for the link form, 6 for a local image.
            if (TextUtils.isEmpty(data.getImageUrl()) || !data.isLocalImage()) {
                params.putInt("req_type", 1);
                params.putString("title", data.getTitleByType(IShareBase.ShareType.QZONE));
                params.putString("summary", data.getContent());
                params.putString("targetUrl", data.getUrl());
            } else {
                params.putInt("req_type", 6);
                params.putString("imageLocalUrl", data.getImageUrl());
            }

            ArrayList<String> pathList = new ArrayList<String>();
            // The list always holds one entry. A local image path therefore appears both here and
            // under imageLocalUrl.
            if (TextUtils.isEmpty(data.getImageUrl())) {
                pathList.add("http://img.example/mmc/__32063339__5800600.png");
            } else {
                pathList.add(data.getImageUrl());
            }
            params.putStringArrayList("imageUrl", pathList);
            tencent.shareToQzone((Activity) context, params, new QQShareListener(onShareListener, context, IShareBase.ShareType.QZONE));
        }
    }
}
