/*
 * Builds a GET request to the getuserpointaccount endpoint that takes no inputs. It is paired with
 * UserPointAccountRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.UserPointAccountRes;

public final class GetuserpointaccountBin extends BaseGetRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/getuserpointaccount.bin";

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public GetuserpointaccountBin() {
        
        this.protocolType = 1;
        this.decoder = UserPointAccountRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // No parameters are appended, so the builder returns the apiUrl text.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }

}
