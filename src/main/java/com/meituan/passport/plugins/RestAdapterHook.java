package com.meituan.passport.plugins;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Collections;
import java.util.List;

/**
 * The app's say in the passport requests: how calls are made, which server (1: online, 2: staging,
 * 3: test) and its own interceptors.
 */
public abstract class RestAdapterHook {

    public RawCall.Factory getCallFactory() {
        return UrlConnectionCallFactory.create();
    }

    public int getNetMode() {
        return 1;
    }

    public List<Interceptor> getInterceptors() {
        return Collections.emptyList();
    }
}
