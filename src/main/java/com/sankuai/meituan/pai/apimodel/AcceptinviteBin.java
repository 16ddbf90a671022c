/*
 * Describes a POST request to the user accept-invite endpoint, decoded with PaipaiRes. Callers set
 * the public fields. buildUrl returns the fixed address, and buildParams turns the non-null fields
 * into body pairs.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

public final class AcceptinviteBin extends BasePostRequestBin {
    public Integer source;
    public String mobile;
    public String uid;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/user/acceptinvite.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    /**
     * Sets the inherited request options: protocol type 1, the PaipaiRes decoder, and all three
     * flags off.
     */
    public AcceptinviteBin(){
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String[] buildParams() {
        ArrayList<String> params = new ArrayList<String>();
        if (source != null) {
            params.add("source");
            params.add(source.toString());
        }
        if (mobile != null) {
            params.add("mobile");
            params.add(mobile);
        }
        if (uid != null) {
            params.add("uid");
            params.add(uid);
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        // The POST address carries no query string, because every value goes through buildParams.
        return apiUrl;
    }
}
