/*
 * Sends a sign-in POST to a fixed HTTPS endpoint with no parameters, decoding the reply as
 * PaipaiRes.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;
import java.util.List;

public final class SigninBin extends BasePostRequestBin {

    private final String apiUrl = "https://mapi.service.example/poi/paipai/growth/signin.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    public SigninBin() {
        protocolType = 1;
        decoder = PaipaiRes.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // This always returns an empty array, because the request has no fields: the base class
        // receives zero key/value pairs.
        List<String> params = new ArrayList<String>();
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        // The URL has no query string; anything the request sends goes through buildParams.
        return apiUrl;
    }
}
