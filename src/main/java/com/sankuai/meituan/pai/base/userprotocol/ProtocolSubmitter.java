package com.sankuai.meituan.pai.base.userprotocol;

import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.AccessprotocolBin;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * Tells the server that the signed-in user agreed to the user protocol. The result is the
 * server's code, or -1 when the request failed; the user's token goes in the request headers.
 */
public class ProtocolSubmitter extends BaseRequest<Integer> {

    private final Context context;

    public ProtocolSubmitter(Context context, RequestCallback<Integer> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(Bundle args) {
        AccessprotocolBin bin = new AccessprotocolBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            @Override
            public void onRequestFinish(MApiRequest<PaipaiRes> request, PaipaiRes result) {
                deliver(result != null ? result.code : -1);
            }

            @Override
            public void onRequestFailed(MApiRequest<PaipaiRes> request, SimpleMsg error) {
                deliver(-1);
            }
        });
    }
}
