package com.dianping.dataservice;

public interface FullRequestHandle<T extends Request, R extends Response> extends RequestHandler<T, R> {
    // called once the request has been accepted for execution.
    public void onRequestStart(T request);

    /**
     * Reports progress for the request as current out of max.
     */
    public void onRequestProgress(T request, int current, int max);
}
