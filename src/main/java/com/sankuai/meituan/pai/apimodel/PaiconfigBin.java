/*
 * Builds a GET request with no parameters for the paiconfig endpoint over https, and decodes the
 * reply with ConfigRes.DECODER. The constructor sets failover on and signing off.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.ConfigRes;

public final class PaiconfigBin extends BaseGetRequestBin {

    private final String apiUrl = "https://api.backend.example/poi/paipai/pub/paiconfig.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 0;

    public PaiconfigBin() {
        this.protocolType = 1;
        this.decoder = ConfigRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Nothing is appended, so the returned string is the fixed https address.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
