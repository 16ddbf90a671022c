/*
 * Base of a chain of error handlers wrapped around an Rx stream. resumeWith routes the task's
 * errors into handleError, then passes the wrapped stream to the next handler. Each handler
 * therefore sees any error the earlier one re-emits. Only an ApiException with a still-reachable
 * activity reaches the subclass's handleApiError.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;

import java.lang.ref.WeakReference;

import rx.Observable;

public abstract class ErrorResumeHandler<T> extends Handler<ErrorResumeHandler<T>> {

    /**
     * A weak reference, so the handler does not keep the activity alive; once it is collected,
     * errors pass through untouched.
     */
    private WeakReference<FragmentActivity> activityRef;

    public ErrorResumeHandler(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public abstract Observable<T> handleApiError(ApiException error, FragmentActivity activity);

    public Observable<T> handleError(Throwable error) {
        if (error instanceof ApiException) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                return handleApiError((ApiException) error, activity);
            }
        }
        return Observable.error(error);
    }

    public final Observable<T> resumeWith(Observable<T> task) {
        Observable<T> nextTask = task.onErrorResumeNext(error -> handleError(error));
        // With handlers A then B, B wraps the stream A already wrapped, so an error A returns
        // unchanged is then offered to B.
        return getNext() == null ? nextTask : getNext().resumeWith(nextTask);
    }

}
