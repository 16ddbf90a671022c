/*
 * Builds a GET request to the task/getbookingpoi endpoint that takes an optional poiid. The
 * request is paired with ViewBookingPoiRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.ViewBookingPoiRes;

public final class GetbookingpoiBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/task/getbookingpoi.bin";

    public Integer poiid;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public GetbookingpoiBin() {
        
        this.protocolType = 1;
        this.decoder = ViewBookingPoiRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // poiid=88 gives "getbookingpoi.bin?poiid=88". A null poiid yields the bare URL.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.poiid != null)
            builder.appendQueryParameter("poiid", this.poiid.toString());
        return builder.toString();
    }

}
