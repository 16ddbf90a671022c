/*
 * Contract for a request client typed by request and response, offering blocking execution,
 * handler-based asynchronous execution, and an asynchronous variant with a boolean flag.
 */
package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

public interface Client<T extends Request, R extends Response> {

    /**
     * 同步执行，非主线程调用
     */
    R execute(T request);

    /**
     * 异步执行，在主线程回调
     */
    void executeAsync(T request, RequestHandler<T, R> requestHandler);

    void executeAsyncOption(T request, RequestHandler<T, R> requestHandler,boolean exeCache);
}
