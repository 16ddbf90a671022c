/*
 * Builds a GET request to the pay/exchange endpoint with cardid and appsource as optional query
 * parameters. Both are read when buildUrl runs. The constructor turns fabricate on and leaves
 * failover off.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class ExchangeBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/pay/exchange.bin";

    public Integer cardid;

    public Integer appsource;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public ExchangeBin() {
        
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = true;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // With cardid=5 and appsource=1 this gives "exchange.bin?cardid=5&appsource=1". A null
        // field is dropped rather than sent as an empty value.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.cardid != null)
            builder.appendQueryParameter("cardid", this.cardid.toString());
        if (this.appsource != null)
            builder.appendQueryParameter("appsource", this.appsource.toString());
        return builder.toString();
    }

}
