/*
 * Describes an HTTPS GET request that sends content text about task ids at a POI, decoded with
 * PaipaiRes; content, taskids and poiid are the optional query parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class CriticizetaskBin extends BaseGetRequestBin {
    /**
     * taskids is one string, sent as given without splitting or checking.
     */
    public String content;
    public String taskids;
    public Integer poiid;
    private final String apiUrl ="https://mapi.service.example/poi/paipai/task/criticizetask.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;
    /**
     * isFailOver and isFabricate are on and the idempotency constant is 1.
     */
    public CriticizetaskBin(){
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = true;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (content != null) {
            uriBuilder.appendQueryParameter("content",content);
        }
        if (taskids != null) {
            uriBuilder.appendQueryParameter("taskids",taskids);
        }
        if (poiid != null) {
            uriBuilder.appendQueryParameter("poiid",poiid.toString());
        }
        return uriBuilder.toString();
    }
}
