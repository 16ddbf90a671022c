/*
 * Builds a POST request to the growth/executeaward endpoint whose only form value is a Long
 * taskid. buildParams produces the body pairs, and buildUrl returns the fixed address.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.GrowthTaskAwardRes;

import java.util.ArrayList;

public final class ExecuteawardBin extends BasePostRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/growth/executeaward.bin";

    public Long taskid;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public ExecuteawardBin() {
        
        this.protocolType = 1;
        this.decoder = GrowthTaskAwardRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    /**
     * Long.toString writes the full 64-bit value in decimal, so taskid=9000000000 becomes
     * {"taskid","9000000000"}. A null taskid yields an empty array.
     */
    protected String[] buildParams() {
        
        ArrayList<String> paramList = new ArrayList<String>();
        if (this.taskid != null) {
            paramList.add("taskid");
            paramList.add(this.taskid.toString());
        }

        return paramList.toArray(new String[paramList.size()]);
    }

    protected String buildUrl() {
        
        // The address is returned as is, with no query string.
        return apiUrl;
    }

}
