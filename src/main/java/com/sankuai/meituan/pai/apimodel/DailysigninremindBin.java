/*
 * Builds a GET request for the dailysigninremind endpoint, decoded with
 * DailySignInRemindRes.DECODER, whose only optional input is flag.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.DailySignInRemindRes;

public final class DailysigninremindBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.example/poi/paipai/dailysigninremind.bin";
    public Boolean flag;
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public DailysigninremindBin() {
        this.protocolType = 1;
        this.decoder = DailySignInRemindRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        android.net.Uri.Builder builder = Uri.parse("https://api.example/poi/paipai/dailysigninremind.bin").buildUpon();
        // flag becomes the query string only when set. True gives
        // "...dailysigninremind.bin?flag=true", false gives "?flag=false", and null gives the bare
        // endpoint.
        if (this.flag != null) {
            builder.appendQueryParameter("flag", this.flag.toString());
        }
        return builder.toString();
    }
}
