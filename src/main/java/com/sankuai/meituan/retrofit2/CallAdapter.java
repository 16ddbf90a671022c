package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Turns a Call into what a service method returns (an Observable, ...).
 */
public interface CallAdapter<T> {

    /** The type that the response body converts to. */
    Type responseType();

    <R> T adapt(Call<R> call);

    /** Makes adapters for the return types it knows; null for the others. */
    abstract class Factory {
        public abstract CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);
    }
}
