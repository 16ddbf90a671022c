/*
 * Builds a GET request to the task/getphonegroups endpoint carrying a Long coordinate pair. The
 * request is paired with TaskGroupRes.DECODER, with failover and fabricate both on.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskGroupRes;

public final class GetphonegroupsBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/task/getphonegroups.bin";

    public Long lng;

    public Long lat;

    private final Integer signature = 0;
    private final Integer idempotency = 1;

    public GetphonegroupsBin() {
        
        this.protocolType = 1;
        this.decoder = TaskGroupRes.DECODER;
        
        this.isFailOver = true;
        this.isFabricate = true;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // lng is appended before lat, each only when non-null. For example, lng=121 with lat=31
        // gives "?lng=121&lat=31".
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.lng != null)
            builder.appendQueryParameter("lng", this.lng.toString());
        if (this.lat != null)
            builder.appendQueryParameter("lat", this.lat.toString());
        return builder.toString();
    }

}
