/*
 * Builds a GET request to the task/getopgroups endpoint carrying an Integer coordinate pair. The
 * constructor turns both failover and fabricate on.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TopGroupRes;

public final class GetopgroupsBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/task/getopgroups.bin";

    public Integer lat;

    public Integer lng;

    private final Integer signature = 0;
    private final Integer idempotency = 1;

    public GetopgroupsBin() {
        
        this.protocolType = 1;
        this.decoder = TopGroupRes.DECODER;
        
        this.isFailOver = true;
        this.isFabricate = true;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // Unlike the Long-based coordinate requests, lat is appended before lng here. So lat=31
        // with lng=121 gives "?lat=31&lng=121", and a null value drops its parameter.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.lat != null)
            builder.appendQueryParameter("lat", this.lat.toString());
        if (this.lng != null)
            builder.appendQueryParameter("lng", this.lng.toString());
        return builder.toString();
    }

}
