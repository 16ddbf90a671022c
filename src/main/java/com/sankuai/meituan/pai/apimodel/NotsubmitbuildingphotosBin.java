/*
 * Builds a GET request with no parameters for the notsubmitbuildingphotos endpoint, and decodes
 * the reply with NoSubPhotoRes.DECODER. Unlike the two list requests beside it, this one sets
 * isFailOver to false.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.NoSubPhotoRes;

public final class NotsubmitbuildingphotosBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/task/notsubmitbuildingphotos.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public NotsubmitbuildingphotosBin() {
        this.protocolType = 1;
        this.decoder = NoSubPhotoRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // The URL has no query string, so every instance asks for the same resource.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
