/*
 * Builds Retrofit instances for a given base URL, sharing one call factory and one Gson converter
 * across all of them.
 */
package com.sankuai.meituan.android.knb.http;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public final class RetrofitFactory {

  private static GsonConverterFactory converterFactory;
  private static RawCall.Factory callFactory;

  public static Retrofit createRetrofit(String baseUrl) {
    // Both factories are created on first use and reused afterwards; each call still returns a new
    // Retrofit bound to its own base URL.
    if (callFactory == null) {
      callFactory = UrlConnectionCallFactory.create();
    }
    ensureConverterFactory();
    return new Retrofit.Builder().baseUrl(baseUrl).callFactory(callFactory)
        .addConverterFactory(converterFactory).build();
  }

  private static void ensureConverterFactory() {
    if (converterFactory == null) {
      // The converter uses the Gson instance from KNBGsonProvider.
      converterFactory =
          GsonConverterFactory.create(KNBGsonProvider.getInstance().getGson());
    }
  }
}
