package com.meituan.passport.utils;

import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.plugins.PassportPlugins;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Stream helpers of the passport requests.
 */
public final class ObservableUtils {

    private ObservableUtils() {
    }

    /**
     * Runs the request with the device's id and fingerprint (from the app's hooks) when it is
     * subscribed.
     */
    public static <T> Observable<T> observeWithDeviceIds(Func2<String, String, Observable<T>> request) {
        PassportPlugins plugins = PassportPlugins.getInstance();
        return Observable.zip(plugins.getUUIDHook().getUUID(), plugins.getFingerPrintHook().getFingerPrint(),
                request::call).flatMap(observable -> observable);
    }

    /** A subscriber of the values alone; an error is only recorded. */
    public static <T> Subscriber<T> actionSubscriber(Action1<T> onNext) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ExceptionMonitor.getInstance().report(e);
            }

            @Override
            public void onNext(T t) {
                onNext.call(t);
            }
        };
    }

    public static <T> Subscriber<T> createSubscriber(Action1<T> onNext) {
        return actionSubscriber(onNext);
    }

    /**
     * The trigger's events once the other stream has given something: a trigger that feeds the
     * other (a refresh whose results go back into it) then starts nothing by itself.
     */
    public static <T> Observable<T> combine(Observable<T> trigger, Observable<?> other) {
        return trigger.withLatestFrom(other, (t, o) -> t);
    }
}
