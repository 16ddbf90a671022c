package com.dianping.nvnetwork.cache;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;

import rx.Observable;

/**
 * Cache store exposed through the same exec call as the network services.
 */
public interface RxCacheService extends RxHttpService {

  void clearCache();

  void invalidate(Request request);

  boolean cacheResponse(Request request, Response response);

  Observable<Response> exec(Request request);

}
