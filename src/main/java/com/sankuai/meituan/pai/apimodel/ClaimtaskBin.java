/*
 * Describes an HTTPS POST request that claims a task at a POI, decoded with ClaimTaskRes. The five
 * optional fields go into the body as name-value pairs through buildParams, and buildUrl returns
 * the fixed address.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.ClaimTaskRes;

import java.util.ArrayList;

public final class ClaimtaskBin extends BasePostRequestBin {
    /**
     * compstemp and usertasksig pass through as given; adjlng and adjlat are Long values written
     * with toString.
     */
    public String compstemp;
    public Integer poiid;
    public String usertasksig;
    public Long adjlng;
    public Long adjlat;
    private final String apiUrl ="https://mapi.service.example/poi/paipai/task/claimtask.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;
    /**
     * Among the POST requests here, only this one turns isFailOver on; its idempotency constant is
     * 1.
     */
    public ClaimtaskBin(){
        this.protocolType = 1;
        this.decoder = ClaimTaskRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String[] buildParams() {
        ArrayList<String> params = new ArrayList<String>();
        if (compstemp != null) {
            params.add("compstemp");
            params.add(compstemp);
        }
        if (poiid != null) {
            params.add("poiid");
            params.add(poiid.toString());
        }
        if (usertasksig != null) {
            params.add("usertasksig");
            params.add(usertasksig);
        }
        if (adjlng != null) {
            params.add("adjlng");
            params.add(adjlng.toString());
        }
        if (adjlat != null) {
            params.add("adjlat");
            params.add(adjlat.toString());
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
