/*
 * Supplies the OpenApi interface and the passport open server's URL to the AbsApiFactory base,
 * behind one lazily made shared instance.
 */
package com.meituan.passport.api;

/**
 * Makes the OpenApi of the passport open server.
 */
public class OpenApiFactory extends AbsApiFactory<OpenApi> {
    private static OpenApiFactory instance;

    /**
     * Synchronized so two threads calling it first at once still share one instance.
     */
    public static synchronized OpenApiFactory getInstance() {
        if (instance == null) {
            instance = new OpenApiFactory();
        }
        return instance;
    }

    @Override
    protected Class<OpenApi> getApiClass() {
        return OpenApi.class;
    }

    @Override
    protected String getBaseUrl(int deploy) {
        // The same URL whatever the deploy value is.
        return ApiService.PASSPORT_OPEN_URL;
    }
}
