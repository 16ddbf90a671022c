/*
 * Builds a POST request to the encourage endpoint that carries a single form value, inviteeId. The
 * URL is fixed, and the body comes from buildParams.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

public final class EncourageBin extends BasePostRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/user/encourage.bin";

    public Integer inviteeId;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public EncourageBin() {
        
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    /**
     * Returns a flat array of alternating names and values. With inviteeId=42 it is
     * {"inviteeId","42"}; with inviteeId null it is a zero-length array, not null.
     */
    protected String[] buildParams() {
        
        ArrayList<String> paramList = new ArrayList<String>();
        if (this.inviteeId != null) {
            paramList.add("inviteeId");
            paramList.add(this.inviteeId.toString());
        }

        return paramList.toArray(new String[paramList.size()]);
    }

    protected String buildUrl() {
        
        // No query string is added, because every input travels through buildParams instead.
        return apiUrl;
    }

}
