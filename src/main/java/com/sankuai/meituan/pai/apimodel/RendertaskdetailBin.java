/*
 * Builds an https GET request to the rendertaskdetail endpoint with optional flag, tasksig and
 * poiid query parameters, and decodes the reply as RenderTaskDetailRes. Failover is off.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.RenderTaskDetailRes;

public final class RendertaskdetailBin extends BaseGetRequestBin {

    private final String apiUrl = "https://api.backend.example/poi/paipai/task/rendertaskdetail.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public Integer flag;

    /**
     * Sent as given after query encoding; this code does not read or check its contents.
     */
    public String tasksig;

    public Integer poiid;

    public RendertaskdetailBin() {
        this.protocolType = 1;
        this.decoder = RenderTaskDetailRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // The order is flag, tasksig, then poiid. For example, flag = 1 and poiid = 42 with
        // tasksig null give ?flag=1&poiid=42.
        if (flag != null) {
            builder.appendQueryParameter("flag", this.flag.toString());
        }
        if (tasksig != null) {
            builder.appendQueryParameter("tasksig", this.tasksig);
        }
        if (poiid != null) {
            builder.appendQueryParameter("poiid", this.poiid.toString());
        }
        return builder.toString();
    }
}
