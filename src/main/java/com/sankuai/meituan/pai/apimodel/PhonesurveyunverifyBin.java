/*
 * Builds a POST request to the phonesurveyunverify endpoint. Each non-null field is put into a
 * flat key-then-value parameter array, and the reply is decoded as PhoneSurveyRenderRes. The URL
 * stays fixed, so every argument goes in the post parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PhoneSurveyRenderRes;

import java.util.ArrayList;

public final class PhonesurveyunverifyBin extends BasePostRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/phonesurveyunverify.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public Integer taskId;

    /**
     * latitude and longitude are Integers here, unlike the Long lng and lat of the GET requests.
     * toString sends them as plain decimal numbers with no scaling applied.
     */
    public Integer latitude;

    public Integer longitude;

    public String groupIds;

    public Integer type;

    /**
     * reasoncode and reasonLabel are separate strings, each sent only when it is not null. One can
     * be sent without the other.
     */
    public String reasoncode;

    public String reasonLabel;

    public PhonesurveyunverifyBin() {
        this.protocolType = 1;
        this.decoder = PhoneSurveyRenderRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // Pairs are added in declaration order and only for non-null fields, so the array length
        // is twice the number of fields set. For example, taskId = 3 and reasoncode = "r" give
        // {"taskId", "3", "reasoncode", "r"}.
        ArrayList<String> params = new ArrayList();
        if (taskId != null) {
            params.add("taskId");
            params.add(this.taskId.toString());
        }
        if (latitude != null) {
            params.add("latitude");
            params.add(this.latitude.toString());
        }
        if (longitude != null) {
            params.add("longitude");
            params.add(this.longitude.toString());
        }
        if (groupIds != null) {
            params.add("groupIds");
            params.add(this.groupIds);
        }
        if (type != null) {
            params.add("type");
            params.add(this.type.toString());
        }
        if (reasoncode != null) {
            params.add("reasoncode");
            params.add(this.reasoncode);
        }
        if (reasonLabel != null) {
            params.add("reasonLabel");
            params.add(this.reasonLabel);
        }
        String[] paramsArr = new String[params.size()];
        return params.toArray(paramsArr);
    }

    @Override
    protected String buildUrl() {
        // The address never changes; only the parameter array varies between calls.
        return apiUrl;
    }
}
