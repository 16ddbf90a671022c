/*
 * Fetches the identification hint through the MApi service with caching disabled. The data part of
 * a good answer goes to the callback. A null answer, a non-zero code or a failed request each end
 * in onFailure.
 */
package com.sankuai.meituan.pai.mine.userauth.api;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.IdentificationhintBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.IdentificationHint;
import com.sankuai.meituan.pai.model.IdentificationHintRes;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * The real-name verification hint of the home map (user/identificationhint): whether to show it,
 * and its text.
 */
public class UserAuthApi {

    /**
     * The callback must not be null, because neither handler checks it before calling it.
     */
    public static void getAuthMoneyInfo(Context context, final ResultCallback<IdentificationHint> callback) {
        IdentificationhintBin bin = new IdentificationhintBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<IdentificationHintRes>() {
            @Override
            public void onRequestFinish(MApiRequest<IdentificationHintRes> request, IdentificationHintRes res) {
                if (res == null || res.code != 0) {
                    callback.onFailure();
                } else {
                    // A zero code with no data still counts as success, so onSuccess can receive
                    // null.
                    callback.onSuccess(res.data);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<IdentificationHintRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }
}
