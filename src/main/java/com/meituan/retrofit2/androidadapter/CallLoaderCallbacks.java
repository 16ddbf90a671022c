package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;

/**
 * Base implementation of {@link LoaderManager.LoaderCallbacks} for loading data over Retrofit's {@link Call} instances.
 *
 * @param <D> content of returned Call
 */
public abstract class CallLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<Try<D>> {

    /**
     * Context to use with loader.
     */
    private final Context context;

    /**
     * Every loader created by this class gets this context.
     */
    public CallLoaderCallbacks(final Context context) {
        this.context = context;
    }

    /**
     * Create new Call instance for this id and with provided arguments. This method should be used to create and
     * configure any Call instance.
     *
     * @param id   Id of loader
     * @param args arguments of loader
     * @return new instance of Call
     */
    public abstract Call<D> createCall(final int id, final Bundle args);

    /**
     * An error has occurred during execution of Call.
     *
     * @param loader loader that was used to start operation
     * @param error  throwable that has been captured during call
     */
    public abstract void onError(final Loader loader, Throwable error);

    /**
     * Call executed with success.
     *
     * @param loader loader that was used to start operation
     * @param data   data that has been retrieved from call
     */
    public abstract void onSuccess(final Loader loader, final D data);

    /**
     * Specify, whether a failed result should be dropped and the call executed again when the
     * loader starts again; a successful result is always delivered again. This implementation
     * always returns <code>true</code>, but you can override this method to change this behaviour.
     *
     * @param loaderId id of loader to be started
     * @param args     arguments used to initialize loader
     * @return specify, whether a failed result should be loaded again
     */
    public boolean shouldRetain(final int loaderId, final Bundle args) {
        // true: after a failure, the next start drops that result and makes the call again.
        return true;
    }

    @Override
    public final Loader<Try<D>> onCreateLoader(final int id, final Bundle args) {
        // createCall runs here, on the thread calling onCreateLoader, once per loader. The loader
        // then enqueues clones of that one call, so the call is not re-created on later starts.
        return new CallLoader<D>(this.context, this.createCall(id, args), this.shouldRetain(id, args));
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // don't care
    }

    @Override
    public final void onLoadFinished(final Loader<Try<D>> loader, final Try<D> data) {
        // data must not be null. A Success goes to onSuccess with its value, which may itself be
        // null. A Failure goes to onError.
        if (data.isSuccess()) {
            this.onSuccess(loader, data.getValue());
        } else {
            this.onError(loader, data.getError());
        }
    }

}
