/*
 * Sends the show-protocol query uncached through the app's API service and maps the reply to a
 * three-way Integer for the callback, so a caller has to tell null (unknown) apart from 0 before
 * unboxing it.
 */
package com.sankuai.meituan.pai.base.userprotocol;

import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.ShowprotocolBin;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.model.UserProtocolRes;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * Asks the server whether the logged-in user has to see the user protocol (user/showprotocol):
 * delivers 1 when so, 0 when not, null when the call failed.
 */
public class UserProtocolChecker extends BaseRequest<Integer> {

    private final Context context;

    public UserProtocolChecker(Context context, RequestCallback<Integer> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(Bundle args) {
        ShowprotocolBin bin = new ShowprotocolBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<UserProtocolRes>() {
            @Override
            public void onRequestFinish(MApiRequest<UserProtocolRes> request, UserProtocolRes res) {
                // A missing response or a missing data object is treated like a failed call and
                // delivers null; otherwise needShowProtocol true gives 1 and false gives 0.
                deliver(res == null || res.data == null ? null : (res.data.needShowProtocol ? 1 : 0));
            }

            @Override
            public void onRequestFailed(MApiRequest<UserProtocolRes> request, SimpleMsg msg) {
                // A network or server failure also delivers null, so callers cannot tell it apart
                // from an empty reply.
                deliver(null);
            }
        });
    }
}
