/*
 * Builds a GET request to the task/getbookingtask endpoint keyed by an optional poiid. The request
 * is paired with PaipaiRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class GetbookingtaskBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/task/getbookingtask.bin";

    public Integer poiid;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public GetbookingtaskBin() {
        
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // poiid=88 gives "getbookingtask.bin?poiid=88". When poiid is null, no parameter is
        // appended at all.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.poiid != null)
            builder.appendQueryParameter("poiid", this.poiid.toString());
        return builder.toString();
    }

}
