/*
 * Builds a paged GET request for the usersubmittedlist endpoint, decoded with
 * TaskSubmittedListRes.DECODER. Eight optional fields, five integers and three strings, become
 * query filters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskSubmittedListRes;

public final class UsersubmittedlistBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/usersubmittedlist.bin";
    public Integer auditStatus;
    /**
     * The date strings are sent as given and only percent-encoded by Uri.Builder; nothing here
     * checks their format.
     */
    public String dateMonth;
    public Integer dateType;
    public String endTime;
    private final Integer idempotency = 0;
    public Integer page;
    private final Integer signature = 0;
    public Integer size;
    public String startTime;
    public Integer taskType;

    public UsersubmittedlistBin() {
        this.protocolType = 1;
        this.decoder = TaskSubmittedListRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Parameters are appended in the order taskType, auditStatus, dateType, dateMonth,
        // startTime, endTime, page, size, and null fields are skipped. Nothing checks that
        // dateType agrees with which date fields are set, so startTime and endTime are sent
        // independently of each other. Example: auditStatus 0, page 1 and size 20 give
        // "?auditStatus=0&page=1&size=20".
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/task/usersubmittedlist.bin").buildUpon();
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
        if (this.page != null) {
            builder.appendQueryParameter("page", this.page.toString());
        }
        if (this.size != null) {
            builder.appendQueryParameter("size", this.size.toString());
        }
        return builder.toString();
    }
}
