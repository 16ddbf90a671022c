package com.meituan.passport.api;

import com.meituan.passport.config.RestConfig;
import com.meituan.passport.converter.ConverterFactories;
import com.meituan.passport.converter.RetrofitWrapper;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.interceptor.HeaderInterceptor;
import com.meituan.passport.interceptor.ResponseInterceptor;
import com.meituan.passport.plugins.RestAdapterHook;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.exception.ConversionException;

import rx.schedulers.Schedulers;

/**
 * Makes one API interface of the passport server, against the server of the app's net mode (or
 * the one the passport.base.url setting names).
 */
public abstract class AbsApiFactory<T> {

    protected abstract Class<T> getApiClass();

    protected abstract String getBaseUrl(int deploy);

    public T create() {
        RestAdapterHook hook = RestConfig.getInstance().getRestAdapterHook();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiService.fromSetting(getBaseUrl(hook.getNetMode())))
                .callFactory(hook.getCallFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(ConverterFactories.create())
                .addInterceptor(HeaderInterceptor.create())
                .addInterceptor(ResponseInterceptor.create())
                .addInterceptors(hook.getInterceptors())
                .build();
        // as ApiService: an error answer reaches the callers as the server's ApiException
        return RetrofitWrapper.from(retrofit).setErrorHandler(cause ->
                cause instanceof ConversionException && cause.getCause() instanceof ApiException ? cause.getCause() : cause)
                .create(getApiClass());
    }
}
