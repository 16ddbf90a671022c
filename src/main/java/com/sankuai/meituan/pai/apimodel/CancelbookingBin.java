/*
 * Describes an HTTPS GET request that cancels a booking by id, decoded with CancelBookingRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.CancelBookingRes;

public final class CancelbookingBin extends BaseGetRequestBin {
    /**
     * Id of the booking to cancel; null leaves the parameter out.
     */
    public Integer bookingid;
    private final String apiUrl ="https://mapi.service.example/poi/paipai/task/cancelbooking.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public CancelbookingBin(){
        this.protocolType = 1;
        this.decoder = CancelBookingRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (bookingid != null) {
            uriBuilder.appendQueryParameter("bookingid",bookingid.toString());
        }
        return uriBuilder.toString();
    }
}
