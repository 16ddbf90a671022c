/*
 * Runs one subscription of a request. The interceptors see the request first and may replace it.
 * The request they pass on reaches execWithCache, which chooses between the cache and the network.
 */
package com.dianping.nvnetwork;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.http.RxHttpService;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * One execution of a request of RxNVNetworkService: through the interceptors, then, when the
 * cache is on and the request uses it, a fresh cached answer; else the network, whose successful
 * answer is stored, and which falls back to the stale cached answer when it fails.
 */
class OnSubscribeWithCache implements Observable.OnSubscribe<Response> {
    private final Request request;
    private final RxHttpService httpService;
    private final RxCacheService cacheService;
    private final List<RxInterceptor> interceptors;
    private final boolean cacheEnabled;

    OnSubscribeWithCache(Request request, RxHttpService httpService, RxCacheService cacheService,
                         List<RxInterceptor> interceptors, boolean cacheEnabled) {
        this.request = request;
        this.httpService = httpService;
        this.cacheService = cacheService;
        this.interceptors = interceptors;
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void call(Subscriber<? super Response> subscriber) {
        // The chain starts at index 0 with the original request. The Func1 is its last step, so
        // the request the interceptors pass on, not the field, decides how the cache is used.
        new InterceptorChain(interceptors, 0, request, new Func1<Request, Observable<Response>>() {
            @Override
            public Observable<Response> call(Request request) {
                return execWithCache(request);
            }
        }).proceed(request).subscribe(subscriber);
    }

    private Observable<Response> execWithCache(final Request request) {
        // With the cache switched off, a null type or DISABLED, the request goes straight to the
        // network and nothing is stored.
        if (!cacheEnabled || request.cacheType() == null || request.cacheType() == CacheType.DISABLED) {
            return httpService.exec(request);
        }
        return cacheService.exec(request).flatMap(new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(final Response cached) {
                // A cached entry is used only if it has a body and is fresh. A stale entry still
                // goes to the network but is held for the fallback below.
                if (cached.result() != null && cached.isFresh()) {
                    return Observable.just(cached);
                }
                return httpService.exec(request).map(new Func1<Response, Response>() {
                    @Override
                    public Response call(Response response) {
                        // Only 2xx answers are stored and returned. A 500 with a stale cached body
                        // returns that cached entry; with no cached body it returns the 500
                        // itself.
                        if (response.isSuccess()) {
                            cacheService.cacheResponse(request, response);
                            return response;
                        }
                        return cached.result() != null ? cached : response;
                    }
                });
            }
        });
    }
}
