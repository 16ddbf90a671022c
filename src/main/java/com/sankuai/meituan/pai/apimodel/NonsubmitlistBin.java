/*
 * Requests the list of items that are not yet submitted by GET, filtered by an optional appSource.
 * It sets isFailOver to true and decodes with NonSubmitRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.NonSubmitRes;

public final class NonsubmitlistBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/task/nonsubmitlist.bin";
    private final Integer idempotency = Integer.valueOf(1);
    private final Integer signature = Integer.valueOf(0);

    public Integer appSource;

    public NonsubmitlistBin() {
        this.protocolType = 1;
        this.decoder = NonSubmitRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Builder builder = Uri.parse(apiUrl).buildUpon();
        // appSource is sent only when it is non-null. For example, appSource=3 gives an address
        // ending in ?appSource=3, and null leaves the bare endpoint.
        if (appSource != null) {
            builder.appendQueryParameter("appSource", appSource.toString());
        }
        return builder.toString();
    }
}
