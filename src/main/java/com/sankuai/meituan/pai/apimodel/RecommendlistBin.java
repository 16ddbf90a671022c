/*
 * Builds a GET request to the recommendlist endpoint with optional lng and lat query parameters,
 * and decodes the reply as RecommendTaskRes. It is the only request shown here with isSignature
 * and isFabricate both true.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.RecommendTaskRes;

public final class RecommendlistBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/recommendlist.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    /**
     * lng and lat are Longs, sent through toString as plain decimal numbers.
     */
    public Long lng;

    public Long lat;

    public RecommendlistBin() {
        this.protocolType = 1;
        this.decoder = RecommendTaskRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = true;
        this.isSignature = true;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // lng is appended before lat. For example, lng = 5 and lat = 7 give ?lng=5&lat=7, and if
        // only lat is set the result is ?lat=7.
        if (lng != null) {
            builder.appendQueryParameter("lng", this.lng.toString());
        }
        if (lat != null) {
            builder.appendQueryParameter("lat", this.lat.toString());
        }
        return builder.toString();
    }
}
