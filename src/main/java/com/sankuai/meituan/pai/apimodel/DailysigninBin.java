/*
 * Describes an HTTPS POST request for the daily sign-in, decoded with DailySignInRes; the class
 * has no fields, so the body carries no pairs.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.DailySignInRes;

import java.util.ArrayList;

public final class DailysigninBin extends BasePostRequestBin {
    private final String apiUrl ="https://mapi.service.example/poi/paipai/dailysignin.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public DailysigninBin(){
        this.protocolType = 1;
        this.decoder = DailySignInRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String[] buildParams() {
        ArrayList<String> params = new ArrayList<String>();
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
