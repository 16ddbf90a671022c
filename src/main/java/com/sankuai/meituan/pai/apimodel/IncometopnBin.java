/*
 * Builds a parameterless GET request for the incometopn endpoint, whose response is decoded with
 * IncomeTopNRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.IncomeTopNRes;

public final class IncometopnBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/pub/incometopn.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public IncometopnBin() {
        this.protocolType = 1;
        this.decoder = IncomeTopNRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // No query parameters are added, so the URL returned is exactly the endpoint literal and
        // every instance requests the same thing.
        return Uri.parse("https://api.example/poi/paipai/pub/incometopn.bin").buildUpon().toString();
    }
}
