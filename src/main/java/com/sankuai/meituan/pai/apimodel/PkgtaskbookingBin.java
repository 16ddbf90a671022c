/*
 * Describes a POST request to the pkgtaskbooking endpoint carrying one optional taskId, with
 * PkgTaskBookingRes.DECODER as its decoder.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PkgTaskBookingRes;

import java.util.ArrayList;

public final class PkgtaskbookingBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/pkgtaskbooking.bin";
    private final Integer idempotency = 0;
    public Long taskId;
    private final Integer signature = 0;

    public PkgtaskbookingBin() {
        this.protocolType = 1;
        this.decoder = PkgTaskBookingRes.DECODER;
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
        return "https://api.example/poi/paipai/task/pkgtaskbooking.bin";
    }
}
