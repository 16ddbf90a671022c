package com.dianping.dataservice.mapi;

import com.dianping.model.SimpleMsg;

/**
 * Receives an API request's response decoded into its model, or the server's message when it
 * failed.
 */
public interface ModelRequestHandler<T> {

    void onRequestFinish(MApiRequest<T> request, T result);

    void onRequestFailed(MApiRequest<T> request, SimpleMsg error);
}
