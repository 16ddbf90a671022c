/*
 * Builds a paged GET request for the usernonsubmitlist endpoint, decoded with
 * TaskNonSubmitListRes.DECODER, with an optional taskType filter.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes;

public final class UsernonsubmitlistBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/usernonsubmitlist.bin";
    private final Integer idempotency = 0;
    public Integer page;
    public Integer size;
    private final Integer signature = 0;
    public Integer taskType;

    public UsernonsubmitlistBin() {
        this.protocolType = 1;
        this.decoder = TaskNonSubmitListRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Parameters are appended as taskType, page, size, and nulls are skipped. page and size
        // pass through unchecked, so zero or negative values are sent as they are. Example:
        // taskType 1, page 0 and size 10 give "?taskType=1&page=0&size=10".
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/task/usernonsubmitlist.bin").buildUpon();
        if (this.taskType != null) {
            builder.appendQueryParameter("taskType", this.taskType.toString());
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
