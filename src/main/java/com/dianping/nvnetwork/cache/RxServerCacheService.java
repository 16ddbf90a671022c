package com.dianping.nvnetwork.cache;

import com.dianping.dataservice.cache.impl.Cache;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

/**
 * The store of SERVICE requests: the server says whether an entry is still good, so an entry read
 * back is never fresh by itself; a miss is answered as the blob store answers it.
 */
public class RxServerCacheService extends RxBaseCacheService {

    public RxServerCacheService(ICacheOperate operate) {
        super(operate);
    }

    @Override
    protected Response buildResponse(Request request, Cache cache) {
        if (cache == null || cache.data == null) {
            return new Response.Builder().statusCode(200).fromCache(true).error((Object) "error.").build();
        }
        return new Response.Builder()
                .statusCode(200)
                .result(cache.data)
                .headers(jsonToHeaders(cache.headers))
                .fromCache(true)
                .time(cache.time)
                .fresh(false)
                .build();
    }
}
