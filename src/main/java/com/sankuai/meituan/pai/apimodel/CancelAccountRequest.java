package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.dianping.dataservice.mapi.MApiRequest;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

/**
 * POST to user/cancelaccount.bin: asks the server to cancel the signed-in account, of the given
 * type. The reply is a PaipaiRes. The path is a guess, on the example host of the other requests.
 */
public final class CancelAccountRequest extends BasePostRequestBin {
    public Integer type;
    private final String apiUrl = "https://mapi.service.example/poi/paipai/user/cancelaccount.bin";

    public CancelAccountRequest() {
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected String[] buildParams() {
        ArrayList<String> params = new ArrayList<String>();
        if (type != null) {
            params.add("type");
            params.add(type.toString());
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }

    public MApiRequest build() {
        return getRequest();
    }
}
