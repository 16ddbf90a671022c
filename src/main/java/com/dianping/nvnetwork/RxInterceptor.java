/*
 * Interceptors get the chain's request and return an Observable of Response, usually via proceed.
 */
package com.dianping.nvnetwork;

import rx.Observable;

public interface RxInterceptor {

  Observable<Response> intercept(RxChain chain);

  public interface RxChain {

    Request request();

    Observable<Response> proceed(Request request);

  }

}
