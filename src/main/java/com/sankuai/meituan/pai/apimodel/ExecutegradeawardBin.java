/*
 * Builds a POST request to the executegradeaward endpoint that sends level and rightid as form
 * pairs. The request is paired with GradeAwardRes.DECODER, and the address stays fixed.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.GradeAwardRes;

import java.util.ArrayList;

public final class ExecutegradeawardBin extends BasePostRequestBin {
    
    private final String apiUrl = "https://mapi.dianping.com/poi/paipai/executegradeaward.bin";

    public Integer level;

    public Integer rightid;

    private final Integer signature = 0;
    private final Integer idempotency = 0;

    public ExecutegradeawardBin() {
        
        this.protocolType = 1;
        this.decoder = GradeAwardRes.DECODER;
        
        this.isFailOver = false;
        this.isFabricate = false;
this.isSignature = false;
    }

    /**
     * Each pair is added name first, level before rightid, and only when its field is non-null. So
     * level=3 with rightid=7 gives {"level","3","rightid","7"}, while rightid alone gives
     * {"rightid","7"}. The array length is therefore always even.
     */
    protected String[] buildParams() {
        
        ArrayList<String> paramList = new ArrayList<String>();
        if (this.level != null) {
            paramList.add("level");
            paramList.add(this.level.toString());
        }
        if (this.rightid != null) {
            paramList.add("rightid");
            paramList.add(this.rightid.toString());
        }

        return paramList.toArray(new String[paramList.size()]);
    }

    protected String buildUrl() {
        
        // Parameters never appear in the URL; they live only in the array above.
        return apiUrl;
    }

}
