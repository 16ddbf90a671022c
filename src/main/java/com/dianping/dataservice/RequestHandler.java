package com.dianping.dataservice;

/**
 * Receives the outcome of a request that a {@link DataService} runs; exactly one of the two is
 * called for each request that is not aborted.
 */
public interface RequestHandler<T extends Request, R extends Response> {

    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
