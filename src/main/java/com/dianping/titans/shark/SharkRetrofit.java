/*
 * Lazily builds one shared Retrofit with a Gson converter over the call factory of the module
 * registered in SharkManager.
 */
package com.dianping.titans.shark;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public final class SharkRetrofit {

  private static volatile SharkRetrofit instance;
  private Retrofit retrofit;

  private SharkRetrofit() {
    // SharkManager's module must be set beforehand, or this throws NullPointerException. The
    // factory is read only once, so a module set later never reaches this instance.
    retrofit = new Retrofit.Builder()
        .baseUrl("http://shark.example")
        .callFactory(SharkManager.getSharkModule().getCallFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  public static SharkRetrofit getInstance() {
    if (instance == null) {
      synchronized(SharkRetrofit.class) {
        if (instance == null) {
          instance = new SharkRetrofit();
        }
      }
    }
    return instance;
  }

  public Retrofit getRetrofit() {
    return retrofit;
  }

}
