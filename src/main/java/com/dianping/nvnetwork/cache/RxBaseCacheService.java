/*
 * Shares cache logic over an ICacheOperate store. Entries are keyed by the request's cacheKey, or
 * by its URL when cacheKey is empty. Each entry holds the response result, the save time and the
 * headers as JSON. exec reads the entry on subscribe and passes it to the subclass's
 * buildResponse; cacheResponse writes an entry and invalidate removes one. Plain ICacheOperate
 * calls go straight to the wrapped store.
 */
package com.dianping.nvnetwork.cache;

import android.text.TextUtils;

import com.dianping.dataservice.cache.impl.Cache;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class RxBaseCacheService implements ICacheOperate, RxCacheService {

  private ICacheOperate operate;

  public RxBaseCacheService(ICacheOperate operate){
    this.operate = operate;
  }

  @Override
  public int saveCache(Cache cache){
    return operate.saveCache(cache);
  }

  protected abstract Response buildResponse(Request request, Cache cache);

  @Override
  public Cache getCache(String key){
    return operate.getCache(key);
  }

  /**
   * Keys are lower-cased, so headers differing only in case end up as one JSON key; null headers
   * are stored as null.
   */
  protected String headersToJson(HashMap<String,String> headers){
    JSONObject header = null;
    if(headers == null){
      return null;
    }

    header = new JSONObject();

    try {
      for (Map.Entry<String,String> entry : headers.entrySet()){
        header.put(entry.getKey().toLowerCase(), entry.getValue());
      }
    } catch (JSONException e) {
    }
    return header.toString();

  }

  @Override
  public void clearCache(){
    operate.clearCache();
  }

  @Override
  public void invalidate(Request request) {
    removeCache(TextUtils.isEmpty(request.cacheKey()) ? request.url() : request.cacheKey());
  }

  @Override
  public boolean cacheResponse(Request request, Response response) {
    boolean success = false;
    // Nothing is saved without a result; success requires saveCache to return a positive count.
    if(request != null && response != null && response.result() != null){
      String key = TextUtils.isEmpty(request.cacheKey()) ? request.url() : request.cacheKey();
      if(saveCache(new Cache(key, response.result(), System.currentTimeMillis(), headersToJson(response.headers()))) > 0){
        success = true;
      }
    }
    return success;
  }

  @Override
  public void removeCache(String key){
    operate.removeCache(key);
  }

  /**
   * Reverses headersToJson. Malformed JSON throws a RuntimeException wrapping the JSONException,
   * which reaches the subscriber as onError when buildResponse runs inside exec's map.
   */
  protected HashMap<String,String> jsonToHeaders(String json){
    JSONObject jsonObject = null;
    HashMap<String,String> map = null;
    if(json == null){
      return null;
    }
    map = new HashMap<>();
    try{
      jsonObject = new JSONObject(json);
      Iterator<String> it = jsonObject.keys();
      while(it.hasNext()){
        String key = it.next();
        String value = jsonObject.getString(key);
        map.put(key, value);
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }

    return map;
  }

  @Override
  public Observable<Response> exec(final Request request) {
    return Observable.create(new Observable.OnSubscribe<Cache>() {
      @Override
      public void call(Subscriber<? super Cache> subscriber) {
        String key = TextUtils.isEmpty(request.cacheKey()) ? request.url() : request.cacheKey();
        // Emits the stored entry even when it is null, leaving the miss for buildResponse to turn
        // into a Response.
        subscriber.onNext(operate.getCache(key));
        subscriber.onCompleted();
      }
    }).map(new Func1<Cache, Response>() {
      @Override
      public Response call(Cache cache) {
        Response response = buildResponse(request, cache);
        // An existing entry that built an unsuccessful Response is removed, so the next read
        // misses instead of returning it again.
        if (cache != null && !response.isSuccess()) {
          invalidate(request);
        }
        return response;
      }
    });
  }
}
