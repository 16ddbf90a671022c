/*
 * Asks for the next grade growth task as a POST request, sending at most a single taskid. The
 * reply is decoded with NextGradeGrowthTaskRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.NextGradeGrowthTaskRes;

import java.util.ArrayList;

public final class NextgradegrowthtaskBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/growth/nextgradegrowthtask.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public Long taskid;

    public NextgradegrowthtaskBin() {
        this.protocolType = 1;
        this.decoder = NextGradeGrowthTaskRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected  String[] buildParams() {
        // taskid 42 gives ["taskid","42"]. A null taskid gives an empty array, so the request
        // carries no parameters.
        ArrayList<String> parms = new ArrayList<String>();
        if (taskid != null) {
            parms.add("taskid");
            parms.add(taskid.toString());
        }
        return parms.toArray(new String[parms.size()]);
    }

    @Override
    protected String buildUrl() {
        // The parameters come from buildParams, so the URL stays bare.
        return apiUrl;
    }
}
