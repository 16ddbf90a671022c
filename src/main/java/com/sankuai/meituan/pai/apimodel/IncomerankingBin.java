/*
 * Requests an income ranking by GET, using one optional type selector. The reply is decoded as
 * IncomeRankRes.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;
import android.net.Uri.Builder;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.IncomeRankRes;

public final class IncomerankingBin extends BaseGetRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/pay/incomeranking.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public Integer type;

    public IncomerankingBin() {
        this.protocolType = 1;
        this.decoder = IncomeRankRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Builder builder = Uri.parse(apiUrl).buildUpon();
        // type is sent only when it is set. For example, type=1 gives an address ending in
        // ?type=1, and null gives the bare endpoint.
        if (type != null) {
            builder.appendQueryParameter("type", type.toString());
        }
        return builder.toString();
    }
}
