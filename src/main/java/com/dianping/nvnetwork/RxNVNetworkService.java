/*
 * Runs requests through the fork HTTP service with optional caching. The Builder collects the
 * application context, the interceptors and the cache flag. exec wraps them, with an
 * RxDPNetworkCacheService, in an OnSubscribeWithCache. Through Observable.create, nothing runs
 * until the returned Observable is subscribed.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.cache.RxDPNetworkCacheService;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.dianping.nvnetwork.http.RxHttpService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RxNVNetworkService implements RxHttpService {

  private Context context;
  private final List<RxInterceptor> interceptors;

  private RxForkHttpService forkHttpService;
  private boolean cacheEnable;

  private RxDPNetworkCacheService cacheService;

  public RxNVNetworkService(Context context) {
    this(new Builder(context));
  }

  public RxNVNetworkService(Builder builder) {
    this.context = builder.context;
    // Keeps the builder's own list rather than a copy, so interceptors added to the Builder after
    // build() still reach this service.
    this.interceptors = builder.interceptors;
    this.cacheEnable = builder.cacheEnabled;
    this.forkHttpService = RxForkHttpService.getInstance(context);
    this.cacheService = new RxDPNetworkCacheService(context);
  }

  public RxCacheService getCacheService(){
    return this.cacheService;
  }

  @Override
  public Observable<Response> exec(Request request) {
    // A new OnSubscribeWithCache is made per exec call and runs once per subscription.
    return Observable.create(
        new OnSubscribeWithCache(
            request,
            forkHttpService,
            cacheService,
            interceptors,
            cacheEnable
        )
    );
  }


  public static final class Builder {

    Context context;
    final List<RxInterceptor> interceptors = new ArrayList<>();
    boolean cacheEnabled;

    public Builder(Context context){
      // Only the application context is stored, so a passed Activity or Service context is not
      // kept by the network service.
      this.context = context.getApplicationContext();
    }

    /**
     * Null interceptors are dropped; the rest keep the order in which they were added.
     */
    public Builder addInterceptor(RxInterceptor interceptor){
      if (interceptor != null){
        interceptors.add(interceptor);
      }
      return this;
    }

    public Builder addInterceptors(List<RxInterceptor> interceptors){
      if (interceptors != null){
        this.interceptors.addAll(interceptors);
      }
      return this;
    }

    public Builder setCacheEnabled(boolean enabled){
       this.cacheEnabled = enabled;
       return this;
    }

    public RxNVNetworkService build(){
      return new RxNVNetworkService(this);
    }

  }



}
