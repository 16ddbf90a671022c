/*
 * Builds a GET request for the pkgtasksubmitteddetail endpoint, decoded with
 * PkgTaskSubmittedRes.DECODER, with one optional offsetid parameter.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PkgTaskSubmittedRes;

public final class PkgtasksubmitteddetailBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/task/pkgtasksubmitteddetail.bin";
    private final Integer idempotency = 0;
    public Long offsetid;
    private final Integer signature = 0;

    public PkgtasksubmitteddetailBin() {
        this.protocolType = 1;
        this.decoder = PkgTaskSubmittedRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/task/pkgtasksubmitteddetail.bin").buildUpon();
        // offsetid is the only parameter that can be appended. Example: offsetid 123 gives
        // "?offsetid=123", and a null offsetid leaves the bare endpoint, so the two requests
        // differ only in that value.
        if (this.offsetid != null) {
            builder.appendQueryParameter("offsetid", this.offsetid.toString());
        }
        return builder.toString();
    }
}
