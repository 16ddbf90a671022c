/*
 * Builds a GET request to the poi/getaddressbylnglat endpoint. It carries a coordinate pair held
 * as Longs, plus an optional address text and an addresssource code. Each of the four is sent only
 * when its field is set at the moment buildUrl runs.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.GetAddressByLngLatRes;

public final class GetaddressbylnglatBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/poi/getaddressbylnglat.bin";

    public Long lng;

    public Long lat;

    public String address;

    public Integer addresssource;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public GetaddressbylnglatBin() {
        
        this.protocolType = 1;
        this.decoder = GetAddressByLngLatRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // The order is lng, lat, address, addresssource. Numbers are written in decimal and
        // address is percent-encoded, so lng=121 and lat=31 with the rest null give
        // "?lng=121&lat=31".
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.lng != null)
            builder.appendQueryParameter("lng", this.lng.toString());
        if (this.lat != null)
            builder.appendQueryParameter("lat", this.lat.toString());
        if (this.address != null)
            builder.appendQueryParameter("address", this.address);
        if (this.addresssource != null)
            builder.appendQueryParameter("addresssource", this.addresssource.toString());
        return builder.toString();
    }

}
