/*
 * Builds API objects from a Retrofit; with an ErrorHandler set, each is wrapped in a dynamic proxy
 * that forwards calls and maps the errors of returned Observables through the handler. Set the
 * handler before create, which checks it once and otherwise returns Retrofit's object unchanged.
 */
package com.meituan.passport.converter;

import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import rx.Observable;

/**
 * Creates the API interfaces of a Retrofit so that the errors of their calls pass through an
 * {@link ErrorHandler} first.
 */
public final class RetrofitWrapper {
    private final Retrofit retrofit;
    private ErrorHandler errorHandler;

    private RetrofitWrapper(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public static RetrofitWrapper from(Retrofit retrofit) {
        return new RetrofitWrapper(retrofit);
    }

    public RetrofitWrapper setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public <T> T create(Class<T> service) {
        final T api = retrofit.create(service);
        if (errorHandler == null) {
            return api;
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(api, args);
            }
            Object result;
            try {
                result = method.invoke(api, args);
            } catch (InvocationTargetException e) {
                // Unwraps reflection's wrapper so callers see the exception the API object threw.
                throw e.getCause();
            }
            if (result instanceof Observable) {
                // The handler runs only when the Observable fails, and its result is emitted as
                // the error; non-Observable results return as they are.
                return ((Observable<?>) result).onErrorResumeNext(
                        (Throwable error) -> Observable.error(errorHandler.handleError(error)));
            }
            return result;
        });
    }
}
