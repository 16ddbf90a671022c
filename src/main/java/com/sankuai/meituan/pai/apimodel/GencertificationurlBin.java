/*
 * Builds a parameterless GET request for the gencertificationurl endpoint, decoded with
 * GenCertificationUrlRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.GenCertificationUrlRes;

public final class GencertificationurlBin extends BaseGetRequestBin {
    private final String apiUrl = "http://api.example/poi/paipai/user/gencertificationurl.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public GencertificationurlBin() {
        this.protocolType = 1;
        this.decoder = GenCertificationUrlRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // No parameters are appended, so parsing and rebuilding yields the same string as the
        // endpoint literal, and every instance produces the same URL.
        return Uri.parse("http://api.example/poi/paipai/user/gencertificationurl.bin").buildUpon().toString();
    }
}
