/*
 * Builds a GET request to the dupshoplist endpoint from a name, a coordinate pair, a size and a
 * radius. buildUrl reads all five fields when it runs and turns each one that is set into a query
 * parameter. The result is paired with DupListRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.DupListRes;

public final class DupshoplistBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/poi/dupshoplist.bin";

    public String pointname;

    public Integer glng;

    public Integer glat;

    public Integer size;

    public Integer radius;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public DupshoplistBin() {
        
        this.protocolType = 1;
        this.decoder = DupListRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // Parameters go out in a fixed order and only when non-null. The Integers are written in
        // decimal, so glng=121 and radius=500 give "?glng=121&radius=500". Uri.Builder
        // percent-encodes pointname, so a space becomes %20.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.pointname != null)
            builder.appendQueryParameter("pointname", this.pointname);
        if (this.glng != null)
            builder.appendQueryParameter("glng", this.glng.toString());
        if (this.glat != null)
            builder.appendQueryParameter("glat", this.glat.toString());
        if (this.size != null)
            builder.appendQueryParameter("size", this.size.toString());
        if (this.radius != null)
            builder.appendQueryParameter("radius", this.radius.toString());
        return builder.toString();
    }

}
