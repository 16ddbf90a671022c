/*
 * Describes a GET request for the POI category list, decoded with categoryListRes, with an
 * optional point name sent as a query parameter.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.categoryListRes;

public final class CategorylistBin extends BaseGetRequestBin {
    /**
     * Free text; appendQueryParameter percent-encodes it, so a name with spaces or non-ASCII
     * characters stays one parameter value.
     */
    public String pointname;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/poi/categorylist.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public CategorylistBin(){
        this.protocolType = 1;
        this.decoder = categoryListRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (pointname != null) {
            uriBuilder.appendQueryParameter("pointname",pointname);
        }
        return uriBuilder.toString();
    }
}
