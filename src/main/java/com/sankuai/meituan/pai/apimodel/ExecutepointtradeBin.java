/*
 * Builds a POST request to the executepointtrade endpoint that sends one form value, skuId, and is
 * paired with PointTradeRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PointTradeRes;

import java.util.ArrayList;

public final class ExecutepointtradeBin extends BasePostRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/executepointtrade.bin";

    public Integer skuId;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public ExecutepointtradeBin() {
        
        this.protocolType = 1;
        this.decoder = PointTradeRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    /**
     * With skuId=1001 this yields {"skuId","1001"}. With skuId null it yields a zero-length
     * String[], so callers get an empty body list and never null.
     */
    protected String[] buildParams() {
        
        ArrayList<String> paramList = new ArrayList<String>();
        if (this.skuId != null) {
            paramList.add("skuId");
            paramList.add(this.skuId.toString());
        }

        return paramList.toArray(new String[paramList.size()]);
    }

    protected String buildUrl() {
        
        // The fixed address is returned without parameters.
        return apiUrl;
    }

}
