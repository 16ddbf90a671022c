/*
 * Provides one shared ChinaMobileApi factory, overriding the AbsApiFactory hooks for the interface
 * class and a deploy-dependent base URL.
 */
package com.meituan.passport.api;

/**
 * 中国移动短信登陆相关
 */
public class ChinaMobileApiFactory extends AbsApiFactory<ChinaMobileApi> {
    private static volatile ChinaMobileApiFactory sInstance = null;

    public static ChinaMobileApiFactory getInstance() {
        // The volatile field lets this unlocked check skip locking once set; the second check
        // inside the lock stops two threads from each creating an instance.
        if (sInstance == null) {
            synchronized (ChinaMobileApiFactory.class) {
                if (sInstance == null) {
                    sInstance = new ChinaMobileApiFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected Class<ChinaMobileApi> getApiClass() {
        return ChinaMobileApi.class;
    }

    @Override
    protected String getBaseUrl(int deploy) {
        String baseUrl;
        // Codes 3 and 2 share one plain-http host; every other code gets the https default.
        if (deploy == 3 || deploy == 2) {
            baseUrl = "http://passport.sso.dev.corp.example/user/api/";
        } else {
            baseUrl = "https://passport.vendor.example/user/api/";
        }
        return baseUrl;
    }
}
