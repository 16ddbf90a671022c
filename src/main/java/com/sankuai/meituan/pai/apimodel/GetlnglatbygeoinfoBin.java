/*
 * Builds a GET request to the poi/getlnglatbygeoinfo endpoint from an address text, a dpcityid and
 * an addresssource code. All three are read when buildUrl runs and sent only when set. The request
 * is paired with GetLngLatByGeoInfoRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.GetLngLatByGeoInfoRes;

public final class GetlnglatbygeoinfoBin extends BaseGetRequestBin {
    
    private final String apiUrl = "http://mapi.dianping.com/poi/paipai/poi/getlnglatbygeoinfo.bin";

    public String address;

    public Integer dpcityid;

    public Integer addresssource;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public GetlnglatbygeoinfoBin() {
        
        this.protocolType = 1;
        this.decoder = GetLngLatByGeoInfoRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // The order is address, dpcityid, addresssource. The address is percent-encoded, so
        // address "x y" with dpcityid=1 gives "?address=x%20y&dpcityid=1".
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.address != null)
            builder.appendQueryParameter("address", this.address);
        if (this.dpcityid != null)
            builder.appendQueryParameter("dpcityid", this.dpcityid.toString());
        if (this.addresssource != null)
            builder.appendQueryParameter("addresssource", this.addresssource.toString());
        return builder.toString();
    }

}
