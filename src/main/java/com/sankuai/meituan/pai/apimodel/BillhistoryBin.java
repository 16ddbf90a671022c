/*
 * Describes a paged GET request for payment bill history, decoded with PayDetailRes; page and size
 * are the optional query parameters.
 */
package com.sankuai.meituan.pai.apimodel;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;
import com.sankuai.meituan.pai.model.PayDetailRes;

public final class BillhistoryBin extends BaseGetRequestBin {
    /**
     * Page number and page size have no range check here, so any value set, including zero or a
     * negative one, is sent as is.
     */
    public Integer page;
    public Integer size;
    private final String apiUrl ="http://mapi.service.example/poi/paipai/pay/billhistory.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;
    public BillhistoryBin(){
        this.protocolType = 1;
        this.decoder = PayDetailRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
    @Override
    protected String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(apiUrl).buildUpon();
        if (page != null) {
            uriBuilder.appendQueryParameter("page",page.toString());
        }
        if (size != null) {
            uriBuilder.appendQueryParameter("size",size.toString());
        }
        return uriBuilder.toString();
    }
}
