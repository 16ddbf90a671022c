/*
 * Builds a GET request to the poi/forceclaimpoi endpoint with one optional query parameter, rawid,
 * which is read from the field when buildUrl runs.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class ForceclaimpoiBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/poi/forceclaimpoi.bin";

    public String rawid;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public ForceclaimpoiBin() {
        
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // rawid is a String passed through Uri.Builder's percent-encoding, so "a b" is sent as
        // "a%20b". A null rawid leaves the bare endpoint URL.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.rawid != null)
            builder.appendQueryParameter("rawid", this.rawid);
        return builder.toString();
    }

}
