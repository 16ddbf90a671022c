/*
 * Describes a GET request to the user access-protocol endpoint that takes no parameters and is
 * decoded with PaipaiRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class AccessprotocolBin extends BaseGetRequestBin {
    private final String apiUrl ="http://mapi.service.example/poi/paipai/user/accessprotocol.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public AccessprotocolBin(){
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        // No query parameters are appended, so the result is just the constant address.
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        return uriBuilder.toString();
    }
}
