/*
 * Builds the GET request for a point-of-interest detail lookup. The constructor fixes the protocol
 * type and uses ViewPoiDetailRes.DECODER for the response, and buildUrl adds the rawid query
 * parameter to the endpoint.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.ViewPoiDetailRes;

public final class SubmitpoidetailBin extends BaseGetRequestBin {

    // api url
    private final String apiUrl = "http://mapi.review-portal.example/poi/paipai/poi/submitpoidetail.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    // 请求参数
    public String rawid;

    public SubmitpoidetailBin() {
        this.protocolType = 1;
        this.decoder = ViewPoiDetailRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    /**
     * Builds the request URL with its query params.
     */
    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // A null rawid leaves the bare endpoint URL; a value such as "42" becomes "?rawid=42",
        // encoded by Uri.Builder.
        if (rawid != null) {
            builder.appendQueryParameter("rawid", rawid);
        }
        return builder.toString();
    }
}
