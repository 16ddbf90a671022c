/*
 * Describes a GET request for the status of one POI category, decoded with PoiCategoryStatusRes;
 * categoryid is the only query parameter.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PoiCategoryStatusRes;

public final class CategorystatusBin extends BaseGetRequestBin {
    public Integer categoryid;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/poi/categorystatus.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;
    /**
     * As in BalanceBin, isFailOver is on and the idempotency constant is 1; the other two flags
     * are off.
     */
    public CategorystatusBin(){
        this.protocolType = 1;
        this.decoder = PoiCategoryStatusRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (categoryid != null) {
            uriBuilder.appendQueryParameter("categoryid",categoryid.toString());
        }
        return uriBuilder.toString();
    }
}
