/*
 * Gets an identification hint with a GET request that has no parameters. The constructor sets
 * isFailOver to true, and the reply is read through IdentificationHintRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.IdentificationHintRes;

public final class IdentificationhintBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/user/identificationhint.bin";
    private final Integer idempotency = Integer.valueOf(1);
    private final Integer signature = Integer.valueOf(0);

    public IdentificationhintBin() {
        this.protocolType = 1;
        this.decoder = IdentificationHintRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // The builder receives no parameters, so every call returns the same fixed endpoint.
        Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
