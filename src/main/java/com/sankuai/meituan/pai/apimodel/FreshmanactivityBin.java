/*
 * Builds a GET request to the growth/freshmanactivity endpoint that takes no inputs. The
 * constructor only chooses FreshManActivitiesRes.DECODER and the inherited flags.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.FreshManActivitiesRes;

public final class FreshmanactivityBin extends BaseGetRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/growth/freshmanactivity.bin";

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public FreshmanactivityBin() {
        
        this.protocolType = 1;
        this.decoder = FreshManActivitiesRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // With nothing appended, parsing and rebuilding returns the apiUrl text as a plain string.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }

}
