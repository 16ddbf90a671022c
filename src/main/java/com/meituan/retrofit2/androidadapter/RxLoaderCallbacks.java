package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base implementation of {@link LoaderManager.LoaderCallbacks} for loading data over RxJava {@link Observable} instances.
 *
 */
public abstract class RxLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<Try<D>> {
    /**
     * Context to use with loader.
     */
    private final Context context;
    public RxLoaderCallbacks(final Context context) {
        this.context = context;
    }
    /**
     * Create new Observable instance.
     *
     * @param id   Id of loader
     * @param args arguments of loader
     * @return new instance of Observable
     */
    public abstract Observable<D> createObservable(final int id, final Bundle args);

    /**
     * An error has occurred during execution of Observable.
     *
     * @param loader loader that was used to start operation
     * @param error  throwable that has been captured during call
     */
    public abstract void onError(final Loader loader, Throwable error);

    /**
     * Observable emitted data with success.
     *
     * @param loader loader that was used to start operation
     * @param data   data that has been retrieved from call
     */
    public abstract void onSuccess(final Loader loader, final D data);

    /**
     * Specify, whether a failed result should be dropped and the Observable subscribed again when
     * the loader starts again; a successful result is always delivered again. This implementation
     * always returns <code>true</code>, but you can override this method to change this behaviour.
     *
     * @param loaderId id of loader to be started
     * @param args     arguments used to initialize loader
     * @return specify, whether a failed result should be loaded again
     */
    public boolean shouldRetain(final int loaderId, final Bundle args) {
        return true;
    }

    @Override
    public final Loader<Try<D>> onCreateLoader(final int id, final Bundle args) {
        return new RxLoader<D>(this.context, this.createObservable(id, args)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), this.shouldRetain(id, args));
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // don't care
    }

    @Override
    public final void onLoadFinished(final Loader<Try<D>> loader, final Try<D> data) {
        if (data.isSuccess()) {
            this.onSuccess(loader, data.getValue());
        } else {
            this.onError(loader, data.getError());
        }
    }
}
