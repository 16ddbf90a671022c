/*
 * Builds a GET request to the task/getfrontcount endpoint that takes no inputs. It is paired with
 * FrontCountRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.FrontCountRes;

public final class GetfrontcountBin extends BaseGetRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/task/getfrontcount.bin";

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public GetfrontcountBin() {
        
        this.protocolType = 1;
        this.decoder = FrontCountRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // Nothing is appended, so the round trip through Uri.Builder just returns the apiUrl text.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }

}
