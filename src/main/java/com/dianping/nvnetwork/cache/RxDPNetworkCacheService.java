/*
 * Routes cache calls to one of three stores picked by the request's cache type: CRITICAL goes to
 * store c0, SERVICE to c2, and every other type to c1. Each store is built on first use from
 * CacheOperateImpl.getInstance. invalidate, cacheResponse and exec forward to the store
 * selectCache picks, so reads and writes for one request hit the same store.
 */
package com.dianping.nvnetwork.cache;

import android.content.Context;
import android.util.Log;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;

public class RxDPNetworkCacheService implements RxCacheService {

  private Context context;

  private RxBlobCacheService criticalCache;
  private RxBlobCacheService normalCache;
  private RxServerCacheService serverCache;

  private static final String TAG = "RxDPNetworkCacheService";

  public RxDPNetworkCacheService(Context context){
    this.context = context.getApplicationContext();
  }

  /**
   * Synchronized so concurrent first calls build a single instance; getNormalCache and
   * getServerCache follow the same pattern.
   */
  private synchronized RxBlobCacheService getCriticalCache(){
    if (criticalCache == null){
      criticalCache = new RxBlobCacheService(CacheOperateImpl.getInstance(context, "c0"));
    }
    return criticalCache;
  }

  private RxCacheService selectCache(Request request){
    RxBaseCacheService baseCacheService = null;
    switch(request.cacheType()){
      case CRITICAL:
        baseCacheService = getCriticalCache();
        break;
      case SERVICE:
        baseCacheService = getServerCache();
        break;
      case NORMAL:
      case DAILY:
      case HOURLY:
      // default also catches any type not listed, so an unrouted cache type reads and writes the
      // normal store.
      default:
        baseCacheService = getNormalCache();
        break;
    }
    return baseCacheService;
  }

  private synchronized RxBlobCacheService getNormalCache(){
    if(normalCache == null){
      normalCache = new RxBlobCacheService(CacheOperateImpl.getInstance(context, "c1"));
    }
    return normalCache;
  }

  private synchronized RxServerCacheService getServerCache(){
    if(serverCache == null){
      serverCache = new RxServerCacheService(CacheOperateImpl.getInstance(context, "c2"));
    }
    return serverCache;
  }

  @Override
  public void clearCache(){
    Log.i(TAG,"dpnetwork cache clear");
    // Clears all three stores, creating any that were not yet used.
    getCriticalCache().clearCache();
    getNormalCache().clearCache();
    getServerCache().clearCache();
  }

  @Override
  public void invalidate(Request request){
    selectCache(request).invalidate(request);
  }

  @Override
  public boolean cacheResponse(Request request, Response response) {
    return selectCache(request).cacheResponse(request, response);
  }

  @Override
  public Observable<Response> exec(Request request){
    return selectCache(request).exec(request);
  }

}
