/*
 * Describes a GET request for the booking list at a point, decoded with BookingListRes, with
 * optional Long lng and lat query parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.BookingListRes;

public final class BookinglistBin extends BaseGetRequestBin {
    public Long lng;
    public Long lat;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/task/bookinglist.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;
    /**
     * Both isFailOver and isFabricate are on, isSignature stays off, and the idempotency constant
     * is 1.
     */
    public BookinglistBin(){
        this.protocolType = 1;
        this.decoder = BookingListRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = true;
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
