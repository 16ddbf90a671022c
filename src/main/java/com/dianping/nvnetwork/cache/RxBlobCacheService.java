/*
 * Turns a stored blob entry into a Response, judging freshness from the request's cache type and
 * the entry's save time.
 */
package com.dianping.nvnetwork.cache;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.dataservice.cache.impl.Cache;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.util.DateUtils;

public class RxBlobCacheService extends RxBaseCacheService {

  public RxBlobCacheService(ICacheOperate operate){
    super(operate);
  }

  protected Response buildResponse(Request request, Cache cache){

    boolean isExpire = true;
    boolean isConsume = false;

    // Only NORMAL, HOURLY and DAILY entries are aged; for other types isExpire stays true. A
    // negative age, such as after the clock moved back, counts as expired.
    if(cache != null && cache.data != null &&
       (request.cacheType() == CacheType.NORMAL ||
        request.cacheType() == CacheType.HOURLY ||
        request.cacheType() == CacheType.DAILY)){

      long currentTime = System.currentTimeMillis();
      long time = currentTime - cache.time;
      long todayTime = DateUtils.getDayStart(currentTime);
      if(request.cacheType() == CacheType.NORMAL){
        // 300000 ms is five minutes: an entry saved 240000 ms ago is fresh, one saved 360000 ms
        // ago is expired.
        isExpire = time < 0L || time > 300000L;
      }else if(request.cacheType() == CacheType.HOURLY){
        isExpire = time < 0L || time > 3600000L;
      }else if(request.cacheType() == CacheType.DAILY){
        // A DAILY entry expires once it was saved before DateUtils.getDayStart of the current
        // time.
        isExpire = time < 0L || cache.time < todayTime;
      }else{
        throw new RuntimeException("unknown cache type " + request.cacheType());
      }
    }

    // CRITICAL entries count as fresh at any age when data exists. Expired entries are still
    // returned with their data, only with fresh set to false.
    if(!isExpire || request.cacheType() == CacheType.CRITICAL && cache != null && cache.data != null){
      isConsume = true;
    }
    return cache != null && cache.data != null ?
        new Response.Builder()
            .statusCode(200)
            .result(cache.data)
            .headers(this.jsonToHeaders(cache.headers))
            .fromCache(true)
            .time(cache.time)
            .fresh(isConsume).build()
        :
        new Response.Builder()
            .statusCode(200)
            .fromCache(true)
            .error((Object)"error.")
            .build();

  }

}
