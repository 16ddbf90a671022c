/*
 * Builds a GET request for the taskdetailmerge endpoint, decoded with TaskDetailMergeRes.DECODER;
 * poiId, flag, taskIds and source become optional query parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskDetailMergeRes;

public final class TaskdetailmergeBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/taskdetailmerge.bin";
    private final Integer idempotency = 0;
    public Integer flag;
    private final Integer signature = 0;
    public Integer source;
    /**
     * A single string sent as one query value; Uri.Builder percent-encodes any separators in it,
     * such as commas.
     */
    public String taskIds;
    public Long poiId;

    public TaskdetailmergeBin() {
        this.protocolType = 1;
        this.decoder = TaskDetailMergeRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Parameters are appended in the order poiId, flag, taskIds, source, and null fields are
        // skipped. Example: poiId 10 and source 2 give "?poiId=10&source=2".
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/task/taskdetailmerge.bin").buildUpon();
        if (this.poiId != null) {
            builder.appendQueryParameter("poiId", this.poiId.toString());
        }
        if (this.flag != null) {
            builder.appendQueryParameter("flag", this.flag.toString());
        }
        if (this.taskIds != null) {
            builder.appendQueryParameter("taskIds", this.taskIds);
        }
        if (this.source != null) {
            builder.appendQueryParameter("source", this.source.toString());
        }
        return builder.toString();
    }
}
