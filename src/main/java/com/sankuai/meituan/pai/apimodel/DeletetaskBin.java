/*
 * Builds a GET request to the task-deletion endpoint. Callers set usertaskids and type, and
 * buildUrl reads them when it runs, so both must be assigned before the URL is built.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class DeletetaskBin extends BaseGetRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/task/deletetask.bin";

    public String usertaskids;

    public Integer type;

    private final Integer signature = 0;
    private final Integer idempotency = 1;

    /**
     * Each assignment here sets a field inherited from BaseGetRequestBin. This request pairs
     * PaipaiRes.DECODER with failover and fabricate both on.
     */
    public DeletetaskBin() {
        
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        
        this.isFailOver = true;
        this.isFabricate = true;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // A parameter is appended only when its field is non-null, so with only type=2 set the
        // result ends in "deletetask.bin?type=2".
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.usertaskids != null)
            builder.appendQueryParameter("usertaskids", this.usertaskids);
        if (this.type != null)
            builder.appendQueryParameter("type", this.type.toString());
        return builder.toString();
    }

}
