/*
 * Builds a POST request to the getbizgrowthtask endpoint that sends biztype and tasktype as form
 * pairs to a fixed address. The request is paired with BizGrowthTaskRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.BizGrowthTaskRes;

import java.util.ArrayList;

public final class GetbizgrowthtaskBin extends BasePostRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/getbizgrowthtask.bin";

    public Integer biztype;

    public Integer tasktype;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public GetbizgrowthtaskBin() {
        
        this.protocolType = 1;
        this.decoder = BizGrowthTaskRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    /**
     * biztype=1 with tasktype=2 gives {"biztype","1","tasktype","2"}. With only tasktype set, just
     * {"tasktype","2"} is returned. A null field adds nothing, not an empty value.
     */
    protected String[] buildParams() {
        
        ArrayList<String> paramList = new ArrayList<String>();
        if (this.biztype != null) {
            paramList.add("biztype");
            paramList.add(this.biztype.toString());
        }
        if (this.tasktype != null) {
            paramList.add("tasktype");
            paramList.add(this.tasktype.toString());
        }

        return paramList.toArray(new String[paramList.size()]);
    }

    protected String buildUrl() {
        
        // The URL stays free of parameters; the array above carries them.
        return apiUrl;
    }

}
