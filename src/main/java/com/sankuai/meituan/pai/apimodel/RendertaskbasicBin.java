/*
 * Builds an https POST request to the rendertaskbasic endpoint. The optional poiid goes in the
 * parameter array from buildParams, the address is fixed, and the reply is decoded as
 * RenderTaskBasicRes.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.RenderTaskBasicRes;

import java.util.ArrayList;

public final class RendertaskbasicBin extends BasePostRequestBin {

    private final String apiUrl = "https://api.backend.example/poi/paipai/task/rendertaskbasic.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public Integer poiid;

    public RendertaskbasicBin() {
        this.protocolType = 1;
        this.decoder = RenderTaskBasicRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        // Unlike OnekeynotfoundBin, poiid travels as a post parameter here. For example, poiid =
        // 42 gives {"poiid", "42"}, and null gives an empty array.
        ArrayList<String> params = new ArrayList();
        if (poiid != null) {
            params.add("poiid");
            params.add(this.poiid.toString());
        }
        String[] paramsArr = new String[params.size()];
        return params.toArray(paramsArr);
    }

    @Override
    protected String buildUrl() {
        // No query string is added; the address is the same for every call.
        return apiUrl;
    }
}
