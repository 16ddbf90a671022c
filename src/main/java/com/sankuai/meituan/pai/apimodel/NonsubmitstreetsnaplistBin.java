/*
 * Builds a GET request with no parameters for the nonsubmitstreetsnaplist endpoint, and decodes
 * the reply as NonSubmitStreetSnapListRes. The constructor sets the inherited options, with
 * isFailOver true and isSignature false.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.NonSubmitStreetSnapListRes;

public final class NonsubmitstreetsnaplistBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/nonsubmitstreetsnaplist.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 0;

    public NonsubmitstreetsnaplistBin() {
        this.protocolType = 1;
        this.decoder = NonSubmitStreetSnapListRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // The builder round trip adds nothing, so every call returns the same fixed address.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
