/*
 * Builds a GET request to the task/gettaskgrouptypes endpoint carrying a Long coordinate pair. The
 * request is paired with TaskGroupTypeRes.DECODER, with failover on and fabricate off.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskGroupTypeRes;

public final class GettaskgrouptypesBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/task/gettaskgrouptypes.bin";

    public Long lng;

    public Long lat;

    private final Integer signature = 0;
    private final Integer idempotency = 1;

    public GettaskgrouptypesBin() {
        
        this.protocolType = 1;
        this.decoder = TaskGroupTypeRes.DECODER;
        
        this.isFailOver = true;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // The order is lng, then lat, each in decimal and each skipped when null. With only lat=31
        // set, the result ends in "?lat=31".
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.lng != null)
            builder.appendQueryParameter("lng", this.lng.toString());
        if (this.lat != null)
            builder.appendQueryParameter("lat", this.lat.toString());
        return builder.toString();
    }

}
