/*
 * Adapts an Observable to the support Loader API. The first start subscribes this loader as the
 * observer, and each emitted item or error is wrapped in a Try, stored and delivered. A later
 * start that finds a stored result delivers it again, unless it is a failure and retainResult is
 * true; in that case the result is dropped and the Observable is subscribed again. Reset only
 * unsubscribes and leaves the result in place, so the next start subscribes anew.
 */
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Observable loader
 *
 */
public class RxLoader<D> extends Loader<Try<D>> implements Observer<D> {

    private final Observable<D> observable;
    private final boolean retainResult;

    private Subscription subscription;
    private Try<D> result;

    public RxLoader(final Context context, final Observable<D> observable, final boolean retainResult) {
        super(context);
        // Items and errors are moved to the main thread, so onNext and onError call deliverResult
        // from there.
        this.observable = observable.observeOn(AndroidSchedulers.mainThread());
        this.retainResult = retainResult;
    }

    // Drops the running subscription
    @Override
    protected void onReset() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    // Subscribes on first start, later delivers the earlier result or subscribes again
    @Override
    protected void onStartLoading() {
        if (this.subscription == null) {
            this.subscription = this.observable.subscribe(this);
        } else if (this.result != null) {
            if (this.result.isSuccess() || !this.retainResult) {
                this.deliverResult(this.result);
            } else {
                this.result = null;
                this.subscription = this.observable.subscribe(this);
            }
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(final Throwable error) {
        this.result = Try.ofError(error);
        this.deliverResult(this.result);
    }

    @Override
    public void onNext(final D data) {
        this.result = Try.of(data);
        this.deliverResult(this.result);
    }

}
