/*
 * Loads the user's account details through a parameterless GET request. It sets isFailOver to true
 * and its idempotency value to 1, and it decodes into MyAccountResp.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.MyAccountResp;

public final class MyaccountBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/pay/myaccount.bin";
    private final Integer idempotency = Integer.valueOf(1);
    private final Integer signature = Integer.valueOf(0);

    public MyaccountBin() {
        this.protocolType = 1;
        this.decoder = MyAccountResp.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // No query is added, so the address is fixed.
        Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
