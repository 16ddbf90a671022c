/*
 * Builds a GET request to the phonesurveynexttask endpoint. Any non-null taskId, groupIds and type
 * go into the query, and the reply is decoded as PhoneSurveyRenderRes. It takes the same groupIds
 * and type as the load-task request, plus a taskId.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PhoneSurveyRenderRes;

public final class PhonesurveynexttaskBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/phonesurveynexttask.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public Integer taskId;

    public String groupIds;

    public Integer type;

    public PhonesurveynexttaskBin() {
        this.protocolType = 1;
        this.decoder = PhoneSurveyRenderRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // The order is taskId, then groupIds, then type. For example, taskId = 10 and type = 1
        // with groupIds null give ?taskId=10&type=1. A skipped field leaves no empty placeholder.
        if (taskId != null) {
            builder.appendQueryParameter("taskId", this.taskId.toString());
        }
        if (groupIds != null) {
            builder.appendQueryParameter("groupIds", this.groupIds);
        }
        if (type != null) {
            builder.appendQueryParameter("type", this.type.toString());
        }
        return builder.toString();
    }
}
