/*
 * Fetches the notice center's category directory through a parameterless GET decoded as
 * NoticeNavigationRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.NoticeNavigationRes;

/**
 * 用户notice通知目录 消息通知中心通知目录
 */
public final class UsernoticenavigationBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/notice/usernoticenavigation.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public UsernoticenavigationBin() {
        protocolType = 1;
        decoder = NoticeNavigationRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // There are no fields to append, so the URL returned is the endpoint constant unchanged.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
