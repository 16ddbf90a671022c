/*
 * Describes a GET request for the ad list at a position, decoded with PaiAdRes; the optional
 * longitude and latitude become query parameters in buildUrl.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaiAdRes;

public final class AdlistBin extends BaseGetRequestBin {
    /**
     * Coordinates are sent as the integers the caller sets; a null one is left out of the query.
     */
    public Integer longitude;
    public Integer latitude;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/pub/adlist.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public AdlistBin(){
        this.protocolType = 1;
        this.decoder = PaiAdRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (longitude != null) {
            uriBuilder.appendQueryParameter("longitude",longitude.toString());
        }
        if (latitude != null) {
            uriBuilder.appendQueryParameter("latitude",latitude.toString());
        }
        return uriBuilder.toString();
    }
}
