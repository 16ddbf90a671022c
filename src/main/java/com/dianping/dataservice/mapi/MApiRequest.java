package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.http.HttpRequest;

/**
 * An API request: an HTTP request with its cache use and the factory of the model that its
 * response decodes into.
 */
public interface MApiRequest<T> extends HttpRequest {

    CacheType getCacheType();

    DecodingFactory<T> getDecodingFactory();
}
