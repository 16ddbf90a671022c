/*
 * Reroutes requests to a mock server in debug builds. When enabled, intercept rewrites each
 * non-image request URL onto mockUrl and records the original host, scheme and unionId in headers.
 * setEnabled also points NVGlobal's proxy at the mock proxy or clears it. getInstance hands out
 * one shared instance, and mockUrl is static, so every caller targets the same mock server.
 */
package com.dianping.nvnetwork;

import rx.Observable;

public class RxNVNetworkMockInterceptor implements RxInterceptor {

  /** The mock proxy; the system properties nvnetwork.mock.host and nvnetwork.mock.port override it. */
  private static final String MOCK_HOST = System.getProperty("nvnetwork.mock.host", "10.72.197.200");
  private static final int MOCK_PORT = Integer.getInteger("nvnetwork.mock.port", 8000);

  private static String mockUrl = "http://appmock.example";

  /**
   * Volatile so threads that skip the lock in getInstance still see a fully built instance.
   */
  private static volatile RxNVNetworkMockInterceptor instance = null;

  boolean enabled;

  public static RxNVNetworkMockInterceptor getInstance(){
    if (instance == null){
      synchronized (RxNVNetworkMockInterceptor.class){
        if (instance == null){
          instance = new RxNVNetworkMockInterceptor();
        }
      }
    }
    return instance;
  }

  Request rewriteRequest(Request rawRequest) {
    Request request = rawRequest;
    try{
      if (rawRequest.headers() == null || !rawRequest.headers().containsKey("MKOriginHost")) {
        String url = rawRequest.url();
        int schemePos = url.indexOf("://");
        int slashPos = url.indexOf('/', schemePos + 3);
        String scheme = url.substring(0, schemePos);
        String host = url.substring(schemePos + 3, slashPos);
        String path = url.substring(slashPos + 1);
        String[] pathArray = path.split("\\?");
        boolean isImg = pathArray[0].endsWith(".jpg") || pathArray[0].endsWith(".png");
        if(isImg){
          return rawRequest;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mockUrl).append((mockUrl.endsWith("/") ? "" : '/')).append(path);
        request = rawRequest.newBuilder()
            .url(sb.toString())
            .addHeaders("MKOriginHost", host)
            .addHeaders("MKScheme", scheme)
            .addHeaders("MKUnionId",NVGlobal.unionId())
            .ipUrl(null)
            .build();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    return request;
  }

  public void setMockUrl(String mockUrl) {
    RxNVNetworkMockInterceptor.mockUrl = mockUrl;
  }

  public void setEnabled(boolean enabled){
    setEnabled(enabled,true);
  }

  /**
   * Acts only on a real change, so repeated calls leave the global proxy alone; with updateGlobal
   * false only the flag flips.
   */
  public void setEnabled(boolean enabled, boolean updateGlobal){
    if(this.enabled != enabled){
      this.enabled = enabled;
      if (updateGlobal){
        if(enabled){
          NVGlobal.setProxy(MOCK_HOST,MOCK_PORT);
        }else{
          NVGlobal.setProxy(null,0);
        }
      }
    }
  }

  @Override
  public Observable<Response> intercept(RxChain chain) {
    Request rawRequest = chain.request();
    // Both checks must pass; with debug off, an enabled interceptor still forwards the original
    // request.
    if(NVGlobal.isDebug() && enabled){
      Request request = rewriteRequest(rawRequest);
      return chain.proceed(request);
    }else{
      return chain.proceed(rawRequest);
    }
  }

}
