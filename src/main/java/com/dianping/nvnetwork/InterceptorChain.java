package com.dianping.nvnetwork;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * The walk through a network service's interceptors for one request: each interceptor gets the
 * chain of those after it, and past the last one the request goes to the end that the service
 * hands in (the network, or the cache and then the network).
 */
class InterceptorChain implements RxInterceptor.RxChain {
    private final List<RxInterceptor> interceptors;
    private final int index;
    private final Request request;
    private final Func1<Request, Observable<Response>> end;

    InterceptorChain(List<RxInterceptor> interceptors, int index, Request request,
                     Func1<Request, Observable<Response>> end) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.end = end;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Observable<Response> proceed(Request request) {
        if (index < interceptors.size()) {
            return interceptors.get(index).intercept(new InterceptorChain(interceptors, index + 1, request, end));
        }
        return end.call(request);
    }
}
