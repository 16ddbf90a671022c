/*
 * Reports the result of a bank card check back to the server as a GET over HTTPS, decoded as
 * PaipaiRes. Six optional string fields become query parameters in a fixed order, with sign last,
 * and failover is switched off.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

/**
 *  绑定银行卡回调 银行卡验证之后回调服务器的接口    
 */
public final class VerifycardcallbackBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.service.example/poi/paipai/pay/verifycardcallback.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public VerifycardcallbackBin() {
        protocolType = 1;
        decoder = PaipaiRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  服务器串码
     */
    public java.lang.String serialNo;

    /**
     *  卡号
     */
    public java.lang.String cardno;

    /**
     *  状态
     */
    public java.lang.String status;

    /**
     *  发送过来的信息
     *  
     */
    public java.lang.String reason;

    /**
     *  可选
     */
    public java.lang.String extra;

    /**
     *  签名（以上的参数的值拼接 key是自定义之后进行md5拼接产生）
     */
    public java.lang.String sign;

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // This class neither computes nor checks sign; it sends every field as given,
        // percent-encoded by Uri.Builder. A null field is omitted, so with extra unset the query
        // runs serialNo, cardno, status, reason, sign. With all six null the bare endpoint is
        // requested.
        if (serialNo != null) {
            builder.appendQueryParameter("serialNo", serialNo);
        }
        if (cardno != null) {
            builder.appendQueryParameter("cardno", cardno);
        }
        if (status != null) {
            builder.appendQueryParameter("status", status);
        }
        if (reason != null) {
            builder.appendQueryParameter("reason", reason);
        }
        if (extra != null) {
            builder.appendQueryParameter("extra", extra);
        }
        if (sign != null) {
            builder.appendQueryParameter("sign", sign);
        }
        return builder.toString();
    }
}
