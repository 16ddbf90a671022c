/*
 * Fetches one page of the user's valid published POI list through GET, decoded as SubmitRes. Page
 * and size become query parameters only when they are set.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.SubmitRes;

/**
 * 发布poi有效列表
 */
public final class SubmitlistBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.service.example/poi/paipai/task/submitlist.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    public SubmitlistBin() {
        protocolType = 1;
        decoder = SubmitRes.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  页码从1开始
     */
    public java.lang.Integer page;

    /**
     *  偏移量
     */
    public java.lang.Integer size;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // Both values are passed through unchecked, so 0 or a negative page reaches the server as
        // it is, even though pages count from 1. For example, page=2 and size=20 gives
        // "?page=2&size=20".
        if (page != null) {
            builder.appendQueryParameter("page", page.toString());
        }
        if (size != null) {
            builder.appendQueryParameter("size", size.toString());
        }
        return builder.toString();
    }
}
