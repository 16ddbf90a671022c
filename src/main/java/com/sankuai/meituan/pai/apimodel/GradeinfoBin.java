/*
 * Asks for grade information with a GET request that takes no parameters. buildUrl gives back the
 * fixed endpoint, and the reply is decoded with GradeInfoRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.GradeInfoRes;

public final class GradeinfoBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/user/gradeinfo.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public GradeinfoBin() {
        this.protocolType = 1;
        this.decoder = GradeInfoRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Rebuilding the address through Uri.Builder adds nothing here, so the result matches the
        // parsed endpoint.
        Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
