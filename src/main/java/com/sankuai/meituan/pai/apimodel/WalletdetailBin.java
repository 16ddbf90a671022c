/*
 * Builds the GET request that fetches one wallet record: buildUrl adds detailNo to the query when
 * it is set, and the constructor sets the base request to decode the reply with
 * WalletDetailRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.WalletDetailRes;

/**
 * 钱包详情
 */
public final class WalletdetailBin extends BaseGetRequestBin {

	private final String apiUrl = "https://mapi.dianping.com/poi/paipai/user/walletdetail.bin";
	private final Integer idempotency = 0;
    private final Integer signature = 0;

    public String detailNo;


	@Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        	        // With detailNo null the URL goes out with no query string at all.
        	        if (detailNo != null) {
	            builder.appendQueryParameter("detailNo", detailNo.toString());
	        }
        return builder.toString();
    }

    public WalletdetailBin() {
        super.protocolType = 1;
        super.decoder = WalletDetailRes.DECODER;
        super.isFailOver = false;
        // signature is 0, so this request is neither fabricated nor signed.
        super.isFabricate = signature != 0;
        super.isSignature = signature != 0;
    }
}
