/*
 * Supplies a call adapter for service methods declared to return Observable. On each subscription
 * the adapter's Observable runs a clone of the call synchronously. It then emits one item and
 * completes, or it errors. With a scheduler, the subscription happens on that scheduler.
 */
package com.sankuai.meituan.retrofit2.adapter.rxjava;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.exception.HttpException;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;

/**
 * Lets service methods return Observable&lt;T&gt; (a non-2xx answer is an HttpException) or
 * Observable&lt;Response&lt;T&gt;&gt;, each subscription running the call once, on the given
 * scheduler if any.
 */
public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    private final Scheduler scheduler;

    private RxJavaCallAdapterFactory(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory(null);
    }

    public static RxJavaCallAdapterFactory createWithScheduler(Scheduler scheduler) {
        return new RxJavaCallAdapterFactory(scheduler);
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // A raw or non-Observable return type yields null, so Retrofit tries the next factory or
        // falls back to Call.
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != Observable.class) {
            return null;
        }
        Type inner = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        // Observable<Response<User>> and Observable<User> both convert bodies to User. Only the
        // first emits the whole Response, non-2xx answers included.
        final boolean wantsResponse = inner instanceof ParameterizedType
                && ((ParameterizedType) inner).getRawType() == Response.class;
        final Type responseType = wantsResponse ? ((ParameterizedType) inner).getActualTypeArguments()[0] : inner;
        return new CallAdapter<Observable<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> Observable<?> adapt(final Call<R> call) {
                Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        try {
                            // Cloning lets each subscriber run the request, since a RealCall
                            // executes only once.
                            Response<R> response = call.clone().execute();
                            if (wantsResponse) {
                                subscriber.onNext(response);
                            } else if (response.isSuccessful()) {
                                subscriber.onNext(response.body());
                            } else {
                                // For a plain Observable<T>, a non-2xx status becomes an
                                // HttpException, which the catch below delivers to onError.
                                throw new HttpException(response);
                            }
                            subscriber.onCompleted();
                        } catch (Throwable t) {
                            subscriber.onError(t);
                        }
                    }
                });
                // Without a scheduler, the call runs on the thread that subscribes.
                return scheduler == null ? observable : observable.subscribeOn(scheduler);
            }
        };
    }
}
