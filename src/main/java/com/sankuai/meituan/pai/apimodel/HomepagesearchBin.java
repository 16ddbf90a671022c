/*
 * Sends a GET search with a keyword and a position. Any field left null is simply not sent, and
 * the reply is decoded with HomePageSearchRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.HomePageSearchRes;

public final class HomepagesearchBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/task/homepagesearch.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public Long lat;
    public Long lng;
    public String keyword;

    public HomepagesearchBin() {
        this.protocolType = 1;
        this.decoder = HomePageSearchRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // lng is appended before lat. Both are written with Long.toString, so the value the caller
        // stored goes out unchanged, for example lng=121. A null keyword drops the parameter, but
        // an empty keyword still sends keyword with no value.
        Builder builder = Uri.parse(apiUrl).buildUpon();
        if (lng != null) {
            builder.appendQueryParameter("lng", lng.toString());
        }
        if (lat != null) {
            builder.appendQueryParameter("lat", lat.toString());
        }
        if (keyword != null) {
            builder.appendQueryParameter("keyword", keyword);
        }
        return builder.toString();
    }
}
