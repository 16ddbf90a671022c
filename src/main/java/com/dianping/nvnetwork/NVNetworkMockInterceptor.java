/*
 * Switches request mocking on a debug build. The setters pass the mock source and enable flag to
 * the RxNVNetworkMockInterceptor singleton, which holds that state. intercept rewrites each
 * request through that singleton only in debug mode while mocking is enabled.
 */
package com.dianping.nvnetwork;

public class NVNetworkMockInterceptor implements Interceptor {

  /**
   * volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private static volatile NVNetworkMockInterceptor instance = null;

  public static NVNetworkMockInterceptor getInstance() {
    if (instance == null) {
      synchronized (NVNetworkMockInterceptor.class) {
        if (instance == null) {
          instance = new NVNetworkMockInterceptor();
        }
      }
    }
    return instance;
  }

  public void setMockSource(String src) {
    RxNVNetworkMockInterceptor.getInstance().setMockUrl(src);
  }

  public void setMockEnabled(boolean enabled) {
    // Defaults forever to true.
    setMockEnabled(enabled, true);
  }

  public void setMockEnabled(boolean enabled, boolean forever) {
    RxNVNetworkMockInterceptor.getInstance().setEnabled(enabled, forever);
  }

  @Override
  public Response intercept(Interceptor.Chain chain) {
    Request originalRequest = chain.request();
    // If either check fails, the original request passes on untouched.
    if (!NVGlobal.isDebug() || !RxNVNetworkMockInterceptor.getInstance().enabled) {
      return chain.proceed(originalRequest);
    }
    Request request = RxNVNetworkMockInterceptor.getInstance().rewriteRequest(originalRequest);
    return chain.proceed(request);
  }
}
