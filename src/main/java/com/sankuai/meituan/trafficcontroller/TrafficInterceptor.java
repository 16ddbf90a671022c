/*
 * Network interceptor that asks its TrafficManager whether a request's url should be blocked. A
 * blocked request never reaches chain.proceed. It either throws TooFrequentException when the
 * manager is enabled, or gets a TooFrequentResponse. Any other request is forwarded down the chain
 * unchanged.
 */
package com.sankuai.meituan.trafficcontroller;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.trafficcontroller.exception.TooFrequentException;
import com.sankuai.meituan.trafficcontroller.manager.TrafficManager;

import java.io.IOException;

/**
 *  流量控制拦截器
 */
public class TrafficInterceptor implements Interceptor {
    private TrafficManager trafficManager;

    public TrafficInterceptor() {
        // A fresh manager has no strategies and enabled false, so nothing is blocked until
        // strategies are set through getTrafficManager.
        this.trafficManager = new TrafficManager();
    }

    public TrafficInterceptor(TrafficManager trafficManager) {
        if (trafficManager == null) {
            this.trafficManager = new TrafficManager();
        } else {
            this.trafficManager = trafficManager;
        }
    }

    /**
     * 无法使用init()时, 此接口设置识别策略
     */
    public TrafficManager getTrafficManager() {
        return trafficManager;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();

        boolean interceptRet = false;
        try {
            // An exception thrown while matching is caught here, and interceptRet stays false, so
            // the request goes through.
            interceptRet = trafficManager.shouldIntercept(request.url());
        } catch (Exception e) {
        }
        if (interceptRet) {
            if (trafficManager.isEnabled()) {
                throw new TooFrequentException();
            } else {
                return new TooFrequentResponse(request.url());
            }
        }

        return chain.proceed(request);
    }
}
