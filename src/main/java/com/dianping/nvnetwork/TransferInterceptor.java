/*
 * Adapts a blocking Interceptor to the Rx chain. intercept defers the interceptor's call until
 * subscription. TransferChain gives the interceptor a synchronous proceed that blocks on the Rx
 * chain's next Observable.
 */
package com.dianping.nvnetwork;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TransferInterceptor implements RxInterceptor {

    private Interceptor interceptor;

    public TransferInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    public Observable<Response> intercept(RxChain chain) {
        final TransferChain transferChain = new TransferChain(chain);
        Observable<Response> chainObservable = Observable.defer(new Func0<Observable<Response>>() {
            public Observable<Response> call() {
                // Runs the blocking interceptor, which may call TransferChain.proceed and wait
                // there for the rest of the chain.
                return Observable.just(TransferInterceptor.this.interceptor.intercept(transferChain));
            }
        });
        // Async requests run the blocking interceptor on the io scheduler; sync requests run it on
        // the subscribing thread.
        if (!chain.request().isSync()) {
            chainObservable = chainObservable.subscribeOn(Schedulers.io());
        }
        return chainObservable;
    }

    public class TransferChain implements com.dianping.nvnetwork.Interceptor.Chain {

        RxInterceptor.RxChain chain;

        public TransferChain(RxInterceptor.RxChain chain) {
            this.chain = chain;
        }

        @Override
        public Request request() {
            return this.chain.request();
        }

        @Override
        public Response proceed(Request request) {
            return this.chain.proceed(request).onErrorReturn(new Func1<Throwable, Response>() {
                public Response call(Throwable e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    return new Response.Builder().statusCode(-170).error(e).build();
                }
            }).toBlocking().firstOrDefault(new Response.Builder().statusCode(-170).error("inner error TransferChain proceed.").build());
        }
    }
}
