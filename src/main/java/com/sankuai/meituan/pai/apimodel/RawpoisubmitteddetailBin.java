/*
 * Builds a GET request to the rawpoisubmitteddetail endpoint with an optional offsetid query
 * parameter, and decodes the reply as RawPoiSubmittedResp. Failover is off.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.RawPoiSubmittedResp;

public final class RawpoisubmitteddetailBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/rawpoisubmitteddetail.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    /**
     * When null, no offsetid parameter is sent, so the request carries no offset at all.
     */
    public Integer offsetid;

    public RawpoisubmitteddetailBin() {
        this.protocolType = 1;
        this.decoder = RawPoiSubmittedResp.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // For example, offsetid = 100 gives rawpoisubmitteddetail.bin?offsetid=100.
        if (offsetid != null) {
            builder.appendQueryParameter("offsetid", this.offsetid.toString());
        }
        return builder.toString();
    }
}
