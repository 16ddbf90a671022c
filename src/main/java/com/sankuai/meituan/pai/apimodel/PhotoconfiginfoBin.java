/*
 * Builds a GET request to the streetsnap photoconfiginfo endpoint with an optional taskid query
 * parameter, and decodes the reply as PhotoEditInfoRes. Failover is on.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PhotoEditInfoRes;

public final class PhotoconfiginfoBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/streetsnap/photoconfiginfo.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 0;

    /**
     * The field name and the query key are both the lowercase taskid, unlike the taskId of the
     * phone survey requests.
     */
    public Integer taskid;

    public PhotoconfiginfoBin() {
        this.protocolType = 1;
        this.decoder = PhotoEditInfoRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // For example, taskid = 8 yields photoconfiginfo.bin?taskid=8, and a null taskid yields
        // the bare address.
        if (taskid != null) {
            builder.appendQueryParameter("taskid", this.taskid.toString());
        }
        return builder.toString();
    }
}
