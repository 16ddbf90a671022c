/*
 * Builds the GET request for submitted-task counts and incomes, decoded by
 * TaskSubmittedMathRes.DECODER. The caller sets any of the public filters, then buildUrl adds to
 * the fixed endpoint only those that are non-null.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskSubmittedMathRes;

/**
 * GET request decoded as TaskSubmittedMathRes: the counts and incomes of the submitted tasks, with the
 * filters of UsersubmittedlistBin.
 */
public final class UsersubmittedmathBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/usersubmittedmath.bin";
    /**
     * Each filter left null is simply not sent, so an empty request asks with no filters at all.
     */
    public Integer auditStatus;
    public String dateMonth;
    public Integer dateType;
    public String endTime;
    public String startTime;
    public Integer taskType;

    public UsersubmittedmathBin() {
        this.protocolType = 1;
        this.decoder = TaskSubmittedMathRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Uri.Builder encodes each value as it appends it. With taskType 2 and auditStatus 1 set,
        // the URL ends "?taskType=2&auditStatus=1".
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.taskType != null) {
            builder.appendQueryParameter("taskType", this.taskType.toString());
        }
        if (this.auditStatus != null) {
            builder.appendQueryParameter("auditStatus", this.auditStatus.toString());
        }
        if (this.dateType != null) {
            builder.appendQueryParameter("dateType", this.dateType.toString());
        }
        if (this.dateMonth != null) {
            builder.appendQueryParameter("dateMonth", this.dateMonth);
        }
        if (this.startTime != null) {
            builder.appendQueryParameter("startTime", this.startTime);
        }
        if (this.endTime != null) {
            builder.appendQueryParameter("endTime", this.endTime);
        }
        // Parameters come out in the order of the checks above, whatever order the fields were set
        // in.
        return builder.toString();
    }
}
