/*
 * Describes a GET request that claims a POI, decoded with ClaimPoiRes; the two string fields
 * poiinfo and photolist become query parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.ClaimPoiRes;

public final class ClaimpoiBin extends BaseGetRequestBin {
    /**
     * Both are sent as the strings the caller gives, with no serializing here;
     * appendQueryParameter encodes characters such as "&" and "=" so they stay in the value.
     */
    public String poiinfo;
    public String photolist;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/poi/claimpoi.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public ClaimpoiBin(){
        this.protocolType = 1;
        this.decoder = ClaimPoiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (poiinfo != null) {
            uriBuilder.appendQueryParameter("poiinfo",poiinfo);
        }
        if (photolist != null) {
            uriBuilder.appendQueryParameter("photolist",photolist);
        }
        return uriBuilder.toString();
    }
}
