/*
 * Builds Retrofit clients with a Gson converter, using either the caller's call factory or one
 * URLConnection-based factory that is created lazily and shared by all callers.
 */
package com.sankuai.meituan.pai.abtest;

import com.google.gson.Gson;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

class ABTestRetrofitFactory {

    private volatile static RawCall.Factory sCallFactory;

    /**
     * Creates a new Retrofit on each call; a null gson uses the converter's default Gson, and a
     * null factory uses getCallFactoryInstance().
     */
    static Retrofit getInstance(RawCall.Factory factory, String baseURL, Gson gson) throws NullPointerException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .callFactory(factory == null ? getCallFactoryInstance() : factory)
                .addConverterFactory(gson == null ? GsonConverterFactory.create() : GsonConverterFactory.create(gson))
                .build();

        return retrofit;
    }

    /**
     * Double-checked locking so that concurrent first callers share a single factory.
     */
    private static RawCall.Factory getCallFactoryInstance() {
        if (sCallFactory == null) {
            synchronized (ABTestRetrofitFactory.class) {
                if (sCallFactory == null) {
                    sCallFactory = UrlConnectionCallFactory.create();
                }
            }
        }
        return sCallFactory;
    }
}
