/*
 * Builds a GET request to the onekeynotfound endpoint that carries an optional poiid in the query
 * string, and decodes the reply as PaipaiRes. isFabricate is true here.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class OnekeynotfoundBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/onekeynotfound.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 0;

    /**
     * Optional. When it is null the request goes out with no poiid parameter at all.
     */
    public Integer poiid;

    public OnekeynotfoundBin() {
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = true;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // For example, poiid = 42 yields onekeynotfound.bin?poiid=42, while a null poiid returns
        // the bare address.
        if (poiid != null) {
            builder.appendQueryParameter("poiid", this.poiid.toString());
        }
        return builder.toString();
    }
}
