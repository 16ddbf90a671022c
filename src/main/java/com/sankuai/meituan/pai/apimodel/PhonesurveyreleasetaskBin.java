/*
 * Builds a POST request to the phonesurveyreleasetask endpoint. The address is fixed, and taskId
 * goes in the parameter array that buildParams returns rather than in the URL. The reply is
 * decoded with PaipaiRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

public final class PhonesurveyreleasetaskBin extends BasePostRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/phonesurveyreleasetask.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public Integer taskId;

    public PhonesurveyreleasetaskBin() {
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // The list holds keys and values in turn, so its length is always even. For example,
        // taskId = 5 gives {"taskId", "5"}, and a null taskId gives an empty array.
        ArrayList<String> params = new ArrayList();
        if (taskId != null) {
            params.add("taskId");
            params.add(this.taskId.toString());
        }
        String[] paramsArr = new String[params.size()];
        return params.toArray(paramsArr);
    }

    @Override
    protected String buildUrl() {
        // No query string is built here; the only argument travels through buildParams.
        return apiUrl;
    }
}
