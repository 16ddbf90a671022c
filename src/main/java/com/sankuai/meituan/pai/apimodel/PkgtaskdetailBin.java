/*
 * Builds a GET request for the pkgtaskdetail endpoint, decoded with PkgTaskDetail.DECODER. taskId
 * and the user coordinates are optional query parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PkgTaskDetail;

public final class PkgtaskdetailBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/pkgtaskdetail.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public Long taskId;
    /**
     * These are Integer fields, so only whole-number coordinate values can be sent.
     */
    public Integer userLat;
    public Integer userLng;

    public PkgtaskdetailBin() {
        this.protocolType = 1;
        this.decoder = PkgTaskDetail.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // taskId, userLat and userLng are appended in that order, each only when non-null.
        // Example: taskId 7, userLat 5 and userLng null give "?taskId=7&userLat=5".
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/task/pkgtaskdetail.bin").buildUpon();
        if (this.taskId != null) {
            builder.appendQueryParameter("taskId", this.taskId.toString());
        }
        if (this.userLat != null) {
            builder.appendQueryParameter("userLat", this.userLat.toString());
        }
        if (this.userLng != null) {
            builder.appendQueryParameter("userLng", this.userLng.toString());
        }
        return builder.toString();
    }
}
