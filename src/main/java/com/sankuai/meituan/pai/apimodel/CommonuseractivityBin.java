/*
 * Describes a GET request for common user activities that takes no parameters and is decoded with
 * CommonUserActivitiesRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.CommonUserActivitiesRes;

public final class CommonuseractivityBin extends BaseGetRequestBin {
    private final String apiUrl ="http://mapi.service.example/poi/paipai/growth/commonuseractivity.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public CommonuseractivityBin(){
        this.protocolType = 1;
        this.decoder = CommonUserActivitiesRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        return uriBuilder.toString();
    }
}
