/*
 * Describes a GET request for the user wallet balance that takes no parameters and is decoded with
 * WalletBalanceRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.WalletBalanceRes;

public final class BalanceBin extends BaseGetRequestBin {
    private final String apiUrl ="http://mapi.service.example/poi/paipai/user/balance.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;
    /**
     * Unlike requests such as AccessprotocolBin, this one turns isFailOver on, and its idempotency
     * constant is 1.
     */
    public BalanceBin(){
        this.protocolType = 1;
        this.decoder = WalletBalanceRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // No query parameters are appended, so the result is the balance address itself.
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        return uriBuilder.toString();
    }
}
