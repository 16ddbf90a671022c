/*
 * Builds a login-log request from the caller's bundle plus the device uuid from the shared config,
 * sends it uncached through the app's API service and turns the answer into one Boolean for the
 * callback through BaseRequest.deliver, which always passes a null loader.
 */
package com.sankuai.meituan.pai.base.userprotocol;

import android.content.Context;
import android.os.Bundle;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.LoginlogBin;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.model.UserLoginLogRes;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * Reports the device a user logged in on (user/loginlog) from the arguments mac and deviceid:
 * delivers whether the server took it.
 */
public class DeviceInfoReporter extends BaseRequest<Boolean> {

    private final Context context;

    public DeviceInfoReporter(Context context, RequestCallback<Boolean> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(Bundle args) {
        LoginlogBin bin = new LoginlogBin();
        bin.mac = args.getString("mac");
        // The "deviceid" argument goes into the adid field; a bundle without that key leaves it
        // null.
        bin.adid = args.getString("deviceid");
        bin.uuid = BaseConfigCommon.getInstance(context).getUuid();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<UserLoginLogRes>() {
            @Override
            public void onRequestFinish(MApiRequest<UserLoginLogRes> request, UserLoginLogRes res) {
                // Only a non-null response with code 0 counts as taken; a null body or any other
                // code delivers false, the same as a failed request.
                deliver(res != null && res.code == 0);
            }

            @Override
            public void onRequestFailed(MApiRequest<UserLoginLogRes> request, SimpleMsg msg) {
                deliver(false);
            }
        });
    }
}
