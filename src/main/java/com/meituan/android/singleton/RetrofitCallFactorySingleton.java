/*
 * Selects a Retrofit RawCall.Factory by key from four lazy providers that callers install through
 * the setters. A null key gives the default factory, which comes from the same oknv provider the
 * oknv key returns. The okhttp, nvnetwork and mapi keys each map to their own provider. Each
 * provider must be set before its key is first requested, since get is called on the field
 * directly.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RetrofitCallFactorySingleton {
  public static final String OKHTTP_KEY = "okhttp";
  public static final String NVNETWORK_KEY = "nvnetwork";
  public static final String OKNV_KEY = "oknv";
  public static final String MAPI_KEY = "mapi";

  private static LazySingletonProvider<RawCall.Factory> okhttpProvider;
  private static LazySingletonProvider<RawCall.Factory> nvnetworkProvider;
  /**
   * 默认通道是oknv的通道
   */
  private static LazySingletonProvider<RawCall.Factory> oknvProvider;

  /**
   * 获取默认的通道
   */
  public static RawCall.Factory getDefaultFactory() {
    return oknvProvider.get();
  }

  /**
   * Keys are compared with equals, so they are case-sensitive. For example, "OKNV" throws
   * IllegalArgumentException, while "oknv" and null both return the oknvProvider factory.
   */
  public static RawCall.Factory getFactory(String key) {
    RawCall.Factory factory;
    if (key == null) {
      factory = getDefaultFactory();
    } else if (key.equals(OKHTTP_KEY)) {
      factory = okhttpProvider.get();
    } else if (key.equals(NVNETWORK_KEY)) {
      factory = nvnetworkProvider.get();
    } else if (key.equals(OKNV_KEY)) {
      factory = oknvProvider.get();
    } else if (key.equals(MAPI_KEY)){
      factory = mapiProvider.get();
    }else {
      throw new IllegalArgumentException("key:" + key + "not supported");
    }
    return factory;
  }

  public static void setOkhttpProvider(LazySingletonProvider<RawCall.Factory> okhttpProvider) {
    RetrofitCallFactorySingleton.okhttpProvider = okhttpProvider;
  }

  public static void setNvnetworkProvider(LazySingletonProvider<RawCall.Factory> nvnetworkProvider) {
    RetrofitCallFactorySingleton.nvnetworkProvider = nvnetworkProvider;
  }

  public static void setOknvProvider(LazySingletonProvider<RawCall.Factory> oknvProvider) {
    RetrofitCallFactorySingleton.oknvProvider = oknvProvider;
  }

  private static LazySingletonProvider<RawCall.Factory> mapiProvider;

  public static void setMapiProvider(LazySingletonProvider<RawCall.Factory> mapiProvider) {
    RetrofitCallFactorySingleton.mapiProvider = mapiProvider;
  }
}
