/*
 * Raw-typed Client implementation whose execute returns null and whose two asynchronous methods
 * return without touching the request or calling the handler.
 */
package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

public class JSonClient implements Client {

    @Override
    public Response execute(Request request) {
        return null;
    }

    @Override
    public void executeAsync(Request request, RequestHandler requestHandler) {

    }

    @Override
    public void executeAsyncOption(Request request, RequestHandler requestHandler, boolean exeCache) {

    }
}
