/*
 * Describes a GET request that deletes POIs named by raw ids, decoded with PaipaiRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class DeletepoiBin extends BaseGetRequestBin {
    /**
     * All ids travel in this one string value, and it is not checked here.
     */
    public String rawids;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/poi/deletepoi.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public DeletepoiBin(){
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (rawids != null) {
            uriBuilder.appendQueryParameter("rawids",rawids);
        }
        return uriBuilder.toString();
    }
}
