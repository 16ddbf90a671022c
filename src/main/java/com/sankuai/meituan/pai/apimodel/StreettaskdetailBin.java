/*
 * Fetches the details of one street-view task by its task id through a GET request decoded as
 * StreetTaskRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.StreetTaskRes;

/**
 *  街景任务详情
 */
public final class StreettaskdetailBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/streetsnap/streettaskdetail.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    public StreettaskdetailBin() {
        protocolType = 1;
        decoder = StreetTaskRes.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    /**
     * (用户)任务ID
     */
    public java.lang.Integer taskid;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // With taskid null no id is sent and the URL is the bare endpoint. For example, taskid=42
        // yields "...streettaskdetail.bin?taskid=42", with the number written by toString.
        if (taskid != null) {
            builder.appendQueryParameter("taskid", taskid.toString());
        }
        return builder.toString();
    }
}
