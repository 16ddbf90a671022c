/*
 * Describes an HTTPS GET request for booking detail results at a point, decoded with
 * BookingResultListRes; the optional lng and lat become query parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.BookingResultListRes;

public final class BookingdetailistBin extends BaseGetRequestBin {
    /**
     * These coordinates are Integer, while BookinglistBin uses Long for parameters with the same
     * names.
     */
    public Integer lng;
    public Integer lat;
    private final String apiUrl ="https://mapi.service.example/poi/paipai/task/bookingdetailist.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public BookingdetailistBin(){
        this.protocolType = 1;
        this.decoder = BookingResultListRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (lng != null) {
            uriBuilder.appendQueryParameter("lng",lng.toString());
        }
        if (lat != null) {
            uriBuilder.appendQueryParameter("lat",lat.toString());
        }
        return uriBuilder.toString();
    }
}
