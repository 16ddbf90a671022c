/*
 * Describes an HTTPS GET request for the daily benefit activity that takes no parameters and is
 * decoded with DailyBenefitActivityRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.DailyBenefitActivityRes;

public final class DailybenefitactivityBin extends BaseGetRequestBin {
    private final String apiUrl ="https://mapi.service.example/poi/paipai/dailybenefitactivity.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public DailybenefitactivityBin(){
        this.protocolType = 1;
        this.decoder = DailyBenefitActivityRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        // Nothing is appended, so the result is the address alone; all flags are off in the
        // constructor.
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        return uriBuilder.toString();
    }
}
