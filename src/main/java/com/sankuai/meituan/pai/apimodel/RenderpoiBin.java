/*
 * Builds a GET request to the renderpoi endpoint with optional cateId, lng and lat query
 * parameters, and decodes the reply as PoiRenderRes. Failover is on and signing is off.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PoiRenderRes;

public final class RenderpoiBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/poi/renderpoi.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 0;

    public Integer cateId;

    /**
     * The coordinates are Longs, as in RecommendlistBin. Each one is sent on its own whenever it
     * is not null.
     */
    public Long lng;

    public Long lat;

    public RenderpoiBin() {
        this.protocolType = 1;
        this.decoder = PoiRenderRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // The order is cateId, lng, then lat. For example, cateId = 3 and lng = 5 with lat null
        // give ?cateId=3&lng=5.
        if (cateId != null) {
            builder.appendQueryParameter("cateId", this.cateId.toString());
        }
        if (lng != null) {
            builder.appendQueryParameter("lng", this.lng.toString());
        }
        if (lat != null) {
            builder.appendQueryParameter("lat", this.lat.toString());
        }
        return builder.toString();
    }
}
