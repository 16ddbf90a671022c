/*
 * Builds a POST request to the phonesurveysubmittask endpoint with one optional data parameter.
 * The parameter goes in the array from buildParams, the URL stays fixed, and the reply is decoded
 * as PaipaiRes.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

public final class PhonesurveysubmittaskBin extends BasePostRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/phonesurveysubmittask.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    /**
     * Passed through as the value of the data parameter with no change. This code does not check
     * its content or size.
     */
    public String data;

    public PhonesurveysubmittaskBin() {
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // With data = "x" the array is {"data", "x"}. With data null it is empty, so the post
        // carries no parameters.
        ArrayList<String> params = new ArrayList();
        if (data != null) {
            params.add("data");
            params.add(this.data);
        }
        String[] paramsArr = new String[params.size()];
        return params.toArray(paramsArr);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
