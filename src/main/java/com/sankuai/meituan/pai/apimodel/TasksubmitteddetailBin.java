/*
 * Fetches the details of tasks the user has submitted through GET, decoded as TaskSubmittedResp,
 * with one optional offset id in the query.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.TaskSubmittedResp;

/**
 * 我提交的 任务详情
 */
public final class TasksubmitteddetailBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/task/tasksubmitteddetail.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    public TasksubmitteddetailBin() {
        protocolType = 1;
        decoder = TaskSubmittedResp.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  偏移量
     */
    public java.lang.Integer offsetid;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // Without offsetid the bare endpoint is requested; offsetid=100 gives "?offsetid=100". How
        // that value is applied as an offset is decided by the server, not here.
        if (offsetid != null) {
            builder.appendQueryParameter("offsetid", offsetid.toString());
        }
        return builder.toString();
    }
}
