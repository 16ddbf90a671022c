/*
 * Builds a GET request to the paycallback endpoint. Every field that is not null becomes a query
 * parameter named after the field, and the reply is decoded as PayCallbackRes. The caller fills
 * the public fields before the request is built. buildUrl reads them once, in a fixed order that
 * matches the declaration order. Failover is off for this request.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PayCallbackRes;

public final class PaycallbackBin extends BaseGetRequestBin {

    private final String apiUrl = "http://api.backend.example/poi/paipai/pay/paycallback.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public String sign;

    public String merchantno;

    public String account;

    public String channel;

    public String channelname;

    public String money;

    public String status;

    public String reason;

    /**
     * sendtime, succtime and failtime are Integers. They go out through toString as plain decimal
     * numbers, with no date formatting.
     */
    public Integer sendtime;

    public Integer succtime;

    public Integer failtime;

    public String outno;

    public String code;

    public Integer partnerid;

    public PaycallbackBin() {
        this.protocolType = 1;
        this.decoder = PayCallbackRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // The parameter order is fixed by these checks, not by the order in which fields were set.
        // For example, money = "9.5" and merchantno = "m1" with everything else null give
        // paycallback.bin?merchantno=m1&money=9.5.
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // Only null is skipped. An empty string is still appended, so sign = "" produces sign= in
        // the query.
        if (sign != null) {
            builder.appendQueryParameter("sign", this.sign);
        }
        if (merchantno != null) {
            builder.appendQueryParameter("merchantno", this.merchantno);
        }
        if (account != null) {
            builder.appendQueryParameter("account", this.account);
        }
        if (channel != null) {
            builder.appendQueryParameter("channel", this.channel);
        }
        if (channelname != null) {
            builder.appendQueryParameter("channelname", this.channelname);
        }
        // money is a String and is sent as given after query encoding, so the caller chooses its
        // number format.
        if (money != null) {
            builder.appendQueryParameter("money", this.money);
        }
        if (status != null) {
            builder.appendQueryParameter("status", this.status);
        }
        if (reason != null) {
            builder.appendQueryParameter("reason", this.reason);
        }
        if (sendtime != null) {
            builder.appendQueryParameter("sendtime", this.sendtime.toString());
        }
        if (succtime != null) {
            builder.appendQueryParameter("succtime", this.succtime.toString());
        }
        if (failtime != null) {
            builder.appendQueryParameter("failtime", this.failtime.toString());
        }
        if (outno != null) {
            builder.appendQueryParameter("outno", this.outno);
        }
        if (code != null) {
            builder.appendQueryParameter("code", this.code);
        }
        if (partnerid != null) {
            builder.appendQueryParameter("partnerid", this.partnerid.toString());
        }
        return builder.toString();
    }
}
