/*
 * Builds a parameterless GET request for a user agreement of some type, decoded as
 * UserProtocolRes. buildUrl only round-trips the fixed endpoint through Uri.Builder, so the URL is
 * the constant itself.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.UserProtocolRes;

/**
 *  用户协议 显示 某个类型的用户协议（比如派派用户协议）
 */
public final class ShowprotocolBin extends BaseGetRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/user/showprotocol.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 0;

    /**
     * Unlike the keyword search request, failover is on here.
     */
    public ShowprotocolBin() {
        protocolType = 1;
        decoder = UserProtocolRes.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return builder.toString();
    }
}
