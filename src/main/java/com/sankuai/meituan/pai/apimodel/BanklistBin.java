/*
 * Describes a GET request for the bank list that takes no parameters and is decoded with
 * BankListRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.BankListRes;

public final class BanklistBin extends BaseGetRequestBin {
    private final String apiUrl ="http://mapi.service.example/poi/paipai/pay/banklist.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;
    /**
     * As in BalanceBin, isFailOver is on and the class's idempotency constant is 1.
     */
    public BanklistBin(){
        this.protocolType = 1;
        this.decoder = BankListRes.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Nothing is appended, so the returned string is the bank list address.
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        return uriBuilder.toString();
    }
}
