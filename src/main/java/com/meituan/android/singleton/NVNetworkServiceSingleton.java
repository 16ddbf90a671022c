/*
 * Holds a provider set from outside and returns its lazily created NVNetworkService. It returns
 * null while no provider has been set.
 */
package com.meituan.android.singleton;

import com.dianping.nvnetwork.NVNetworkService;

public class NVNetworkServiceSingleton {
  private static LazySingletonProvider<NVNetworkService> provider;

  public static NVNetworkService getService() {
    return provider == null ? null : provider.get();
  }

  public static void setProvider(LazySingletonProvider<NVNetworkService> provider) {
    NVNetworkServiceSingleton.provider = provider;
  }
}
