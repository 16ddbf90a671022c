package com.dianping.nvnetwork.http;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;

/**
 * A service that answers a request with an Observable of its response.
 */
public interface RxHttpService {
    Observable<Response> exec(Request request);
}
