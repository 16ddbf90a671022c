/*
 * Builds a GET request to the task/gettoptaskgroups endpoint that takes no inputs. It is paired
 * with TopTaskGroupRes.DECODER, with failover on.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TopTaskGroupRes;

public final class GettoptaskgroupsBin extends BaseGetRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/task/gettoptaskgroups.bin";

    private final Integer signature = 0;
    private final Integer idempotency = 1;

    public GettoptaskgroupsBin() {
        
        this.protocolType = 1;
        this.decoder = TopTaskGroupRes.DECODER;
        
        this.isFailOver = true;
        this.isFabricate = false;
this.isSignature = false;
    }

    protected String buildUrl() {
        
        // With no parameters, the rebuilt string is the apiUrl text.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }

}
