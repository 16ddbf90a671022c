/*
 * Builds a GET request with no parameters for the nonsubmitpoilist endpoint, and decodes the reply
 * with NonSubmitPoiListRes.DECODER. The constructor sets the inherited request options, and
 * buildUrl returns the fixed address.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.NonSubmitPoiListRes;

public final class NonsubmitpoilistBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/nonsubmitpoilist.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 0;

    public NonsubmitpoilistBin() {
        this.protocolType = 1;
        this.decoder = NonSubmitPoiListRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // No fields are appended, so the result is apiUrl with no query string.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
