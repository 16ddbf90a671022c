/*
 * Builds the paged GET request for the wallet's list of records: buildUrl adds pageNo, pageSize
 * and type to the query, and the constructor sets the base request to decode the reply with
 * WalletDetailListRes.DECODER.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.WalletDetailListRes;

/**
 * 钱包流水
 */
public final class WalletdetaillistBin extends BaseGetRequestBin {

	private final String apiUrl = "https://mapi.dianping.com/poi/paipai/user/walletdetaillist.bin";
	private final Integer idempotency = 0;
    private final Integer signature = 0;

    public Integer pageNo;

    public Integer pageSize;

    public Integer type;


	@Override
    protected String buildUrl() {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        	        // Each field is added only when it is non-null, in this order. For example,
        	        // pageNo 2, pageSize 20 and type null give the query pageNo=2&pageSize=20.
        	        if (pageNo != null) {
	            builder.appendQueryParameter("pageNo", pageNo.toString());
	        }
        	        if (pageSize != null) {
	            builder.appendQueryParameter("pageSize", pageSize.toString());
	        }
        	        if (type != null) {
	            builder.appendQueryParameter("type", type.toString());
	        }
        return builder.toString();
    }

    public WalletdetaillistBin() {
        super.protocolType = 1;
        super.decoder = WalletDetailListRes.DECODER;
        super.isFailOver = false;
        // signature is 0, so both flags are false and the request is unsigned.
        super.isFabricate = signature != 0;
        super.isSignature = signature != 0;
    }
}
