/*
 * Describes a POST request that books a street-snap task by id, decoded with BookingRes; the id
 * travels in the body, not in the URL.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.BookingRes;

import java.util.ArrayList;

public final class BookingtaskBin extends BasePostRequestBin {
    public Integer taskId;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/streetsnap/bookingtask.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public BookingtaskBin(){
        this.protocolType = 1;
        this.decoder = BookingRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String[] buildParams() {
        ArrayList<String> params = new ArrayList<String>();
        if (taskId != null) {
            params.add("taskId");
            params.add(taskId.toString());
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
