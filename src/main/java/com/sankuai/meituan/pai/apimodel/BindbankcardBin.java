/*
 * Describes an HTTPS GET request that binds a bank card, decoded with PaipaiRes; the four optional
 * fields become query parameters in buildUrl, in declaration order.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

public final class BindbankcardBin extends BaseGetRequestBin {
    public Integer bankcardid;
    public Integer bankid;
    /**
     * Card number and real name are free text; appendQueryParameter percent-encodes them, so
     * spaces or non-ASCII characters in a name stay inside one parameter value.
     */
    public String cardno;
    public String realName;
    private final String apiUrl ="https://mapi.service.example/poi/paipai/pay/bindbankcard.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public BindbankcardBin(){
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (bankcardid != null) {
            uriBuilder.appendQueryParameter("bankcardid",bankcardid.toString());
        }
        if (bankid != null) {
            uriBuilder.appendQueryParameter("bankid",bankid.toString());
        }
        if (cardno != null) {
            uriBuilder.appendQueryParameter("cardno",cardno);
        }
        if (realName != null) {
            uriBuilder.appendQueryParameter("realName",realName);
        }
        return uriBuilder.toString();
    }
}
