/*
 * Posts the answers for a street-view task, decoded as PaipaiRes. buildParams packs the user task
 * id and a JSON string of photos into a flat key/value array, while buildUrl returns the endpoint
 * unchanged.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;
import java.util.List;

/**
 *   街景提交答案
 *  
 */
public final class SubmitstreetaskBin extends BasePostRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/streetsnap/submitstreetask.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public SubmitstreetaskBin() {
        protocolType = 1;
        decoder = PaipaiRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  用户taskId（必传）
     *  
     */
    public java.lang.Integer userTaskId;

    /**
     *  json数据（必传）
     *  
     */
    public java.lang.String photoList;

    @Override
    protected String[] buildParams() {
        // The list alternates key then value, so its length is always even. For example,
        // userTaskId=5 and photoList "[...]" gives ["userTaskId","5","photoList","[...]"]. Both
        // fields are marked required, yet a null one is simply left out here.
        List<String> params = new ArrayList<String>();
        if (userTaskId != null) {
            params.add("userTaskId");
            params.add(userTaskId.toString());
        }
        if (photoList != null) {
            params.add("photoList");
            params.add(photoList);
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        // The URL carries no query string; both fields travel only through buildParams.
        return apiUrl;
    }
}
