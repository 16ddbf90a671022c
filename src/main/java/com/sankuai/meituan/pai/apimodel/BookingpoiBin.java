/*
 * Describes an HTTPS GET request that books a POI by id, decoded with BookPoiResp; poiid is the
 * only query parameter.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.BookPoiResp;

public final class BookingpoiBin extends BaseGetRequestBin {
    public Integer poiid;
    private final String apiUrl ="https://mapi.service.example/poi/paipai/task/bookingpoi.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;
    /**
     * Uses the same flags as BookinglistBin: isFailOver and isFabricate on, isSignature off.
     */
    public BookingpoiBin(){
        this.protocolType = 1;
        this.decoder = BookPoiResp.DECODER;
        this.isFailOver = true;
        this.isFabricate = true;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (poiid != null) {
            uriBuilder.appendQueryParameter("poiid",poiid.toString());
        }
        return uriBuilder.toString();
    }
}
