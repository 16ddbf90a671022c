/*
 * Builds a GET request to the phonesurveyloadtask endpoint with optional groupIds and type query
 * parameters, and decodes the reply as PhoneSurveyRenderRes. The next-task and unverify requests
 * decode their replies with the same decoder.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PhoneSurveyRenderRes;

public final class PhonesurveyloadtaskBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/phonesurveyloadtask.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    /**
     * Sent as given. This code neither splits nor checks it, so the caller picks any list format.
     */
    public String groupIds;

    public Integer type;

    public PhonesurveyloadtaskBin() {
        this.protocolType = 1;
        this.decoder = PhoneSurveyRenderRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // groupIds is appended before type. For example, groupIds = "7" and type = 2 give
        // phonesurveyloadtask.bin?groupIds=7&type=2, and if both are null the bare address is
        // returned.
        if (groupIds != null) {
            builder.appendQueryParameter("groupIds", this.groupIds);
        }
        if (type != null) {
            builder.appendQueryParameter("type", this.type.toString());
        }
        return builder.toString();
    }
}
