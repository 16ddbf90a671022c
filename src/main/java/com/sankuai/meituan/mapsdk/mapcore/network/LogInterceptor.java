/*
 * Logs each outgoing request URL through LogUtil.debug at the Retrofit layer, then forwards the
 * request unchanged and returns the downstream response as it is.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class LogInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtil.debug(request.url());
        RawResponse response = chain.proceed(request);
        return response;
    }
}
