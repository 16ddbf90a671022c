package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.exception.HttpException;

/**
 * Loader for Call/Callback API
 *
 */
public final class CallLoader<D> extends Loader<Try<D>> implements Callback<D> {
    /**
     * Pending Call to load data from.
     */
    private Call<D> pendingCall;

    /**
     * Read only when pendingCall is null. Its create() then runs on
     * AsyncTask.THREAD_POOL_EXECUTOR, not on the thread that starts the loader.
     */
    private CallCreator<D> callCreator;
    /**
     * True while the creator task is running. Guarded by this.
     */
    private boolean creating;
    /**
     * True when the created call is to be enqueued once the creator task ends. Guarded by this.
     */
    private boolean enqueueAfterCreate;
    /**
     * Cloned call being executed
     */
    private Call<D> call;
    /**
     * Result of executed call
     */
    private Try<D> result;

    /**
     * When true, a failed result is dropped and the call is made again on the next start. A
     * successful result is always delivered again. When false, any earlier result is delivered
     * again as it is.
     */
    private final boolean retainResult;

    /**
     * Call Creator
     */
    public interface CallCreator<D> {
        Call<D> create();
    }

    /**
     * pendingCall stays null until the creator has run on a pool thread.
     */
    public CallLoader(@NonNull final Context context, @NonNull final CallCreator<D> callCreator, final boolean retainResult) {
        super(context);
        this.retainResult = retainResult;
        this.pendingCall = null;
        this.callCreator = callCreator;
    }

    /**
     * Create new CallLoader
     *
     * @param context      currently used Context
     * @param originalCall call to load data from
     */
    public CallLoader(@NonNull final Context context, @NonNull final Call<D> originalCall, final boolean retainResult) {
        // The given call is never enqueued itself. Each load enqueues a clone of it, so it can be
        // loaded again.
        super(context);
        this.retainResult = retainResult;
        this.pendingCall = originalCall;
    }

    // Cancels the running call and drops the result
    @Override
    protected synchronized void onReset() {
        this.enqueueAfterCreate = false;
        if (this.call != null) {
            if (!this.call.isCanceled()) {
                this.call.cancel();
            }
            this.call = null;
        }
        this.result = null;
    }

    // Starts loading: delivers an earlier result or executes a clone of the call
    @Override
    protected synchronized void onStartLoading() {
        // Cancel
        if (this.pendingCall != null && this.pendingCall.isCanceled()) {
            this.deliverCancellation();
        }
        // Deliver earlier result
        else if (this.result != null && (this.result.isSuccess() || !this.retainResult)) {
            this.deliverResult(this.result);
        }
        // Execute clone call
        else {
            // Cleared so that a dropped failure is not seen again before the new call answers.
            result = null;
            //callCreator create call in new thread
            if (this.pendingCall != null) {
                // The clone is a fresh call for each load. The original stays as the template and
                // for the cancel check above.
                this.call = this.pendingCall.clone();
                this.call.enqueue(this);
            } else if (this.callCreator != null) {
                this.enqueueAfterCreate = true;
                if (this.creating) {
                    return;
                }
                this.creating = true;
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isAbandoned()) {
                            synchronized (CallLoader.this) {
                                creating = false;
                            }
                            return;
                        }
                        // Once stored, later starts clone this call directly instead of running
                        // the creator again. If create() returns null, nothing is enqueued and no
                        // result is delivered.
                        final Call<D> created = callCreator.create();
                        synchronized (CallLoader.this) {
                            creating = false;
                            pendingCall = created;
                            if (pendingCall != null && enqueueAfterCreate) {
                                call = pendingCall.clone();
                                call.enqueue(CallLoader.this);
                            }
                            enqueueAfterCreate = false;
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onFailure(final Call<D> call, final Throwable t) {
        // The failure is kept in result, so later starts follow the retainResult rule above.
        this.result = Try.ofError(t);
        this.deliverResult(this.result);
    }

    @Override
    public void onResponse(final Call<D> call, final Response<D> response) {
        // A null or unsuccessful response becomes a Failure wrapping HttpException. The callbacks
        // then see transport and HTTP errors the same way.
        if (response == null || !response.isSuccessful()) {
            this.result = Try.ofError(new HttpException(response));
        } else {
            this.result = Try.of(response.body());
        }
        this.deliverResult(this.result);
    }

}
