/*
 * Describes a POST request to the pkgtasksubmit endpoint carrying one optional taskId, with
 * PkgTaskSubmitRes.DECODER as its decoder.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PkgTaskSubmitRes;

import java.util.ArrayList;

public final class PkgtasksubmitBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/pkgtasksubmit.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public Long taskId;

    public PkgtasksubmitBin() {
        this.protocolType = 1;
        this.decoder = PkgTaskSubmitRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // Builds a flat name/value array. Example: taskId 42 gives ["taskId","42"], while a null
        // taskId gives an empty array, so nothing is listed and no id reaches the endpoint.
        ArrayList<String> list = new ArrayList<>();
        if (this.taskId != null) {
            list.add("taskId");
            list.add(this.taskId.toString());
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected String buildUrl() {
        return "https://api.example/poi/paipai/task/pkgtasksubmit.bin";
    }
}
