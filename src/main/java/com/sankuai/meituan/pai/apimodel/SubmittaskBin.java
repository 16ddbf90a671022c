/*
 * Submits the tasks on the current home page by POST, decoded as SubmitTaskRes. It sends two
 * string fields as key/value pairs: a JSON commit payload and a comma-separated list of user task
 * ids. The URL stays the fixed endpoint.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.SubmitTaskRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页提交任务
 */
public final class SubmittaskBin extends BasePostRequestBin {

    private final String apiUrl = "https://mapi.service.example/poi/paipai/task/submittask.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    public SubmittaskBin() {
        protocolType = 1;
        decoder = SubmitTaskRes.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  json格式的compscommit
     */
    public java.lang.String compscommit;

    /**
     *  当前页面任务ids,逗号分隔
     */
    public java.lang.String usertaskids;

    @Override
    protected String[] buildParams() {
        // Values go through untouched, so compscommit must already be serialized JSON and
        // usertaskids already joined, for example "11,12,13". A null field drops both its key and
        // its value, and with both null the array is empty.
        List<String> params = new ArrayList<String>();
        if (compscommit != null) {
            params.add("compscommit");
            params.add(compscommit);
        }
        if (usertaskids != null) {
            params.add("usertaskids");
            params.add(usertaskids);
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
