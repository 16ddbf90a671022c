/*
 * Handles API error code 101055 by reporting it, logging a view event and showing a tip dialog.
 * Continue logs a click and subscribes resultSubject to ignoreCallbacks.ignore(). The other choice
 * logs a click and completes resultSubject. The subject is returned at once, so the resumed stream
 * waits on the dialog.
 */
package com.meituan.passport.handler.resume;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.SimpleTipsWithContinueButton;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.utils.StatisticsUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PhoneHasBindErrorResumeHandler<T> extends ErrorResumeHandler<T> {
    /**
     * If this is null, pressing continue leaves resultSubject open with nothing emitted.
     */
    private IgnoreErrorCallbacks<T> ignoreCallbacks;

    private PublishSubject<T> resultSubject = PublishSubject.create();

    public interface IgnoreErrorCallbacks<T> {
        Observable<T> ignore();
    }

    public PhoneHasBindErrorResumeHandler(FragmentActivity activity, IgnoreErrorCallbacks<T> callbacks) {
        super(activity);
        this.ignoreCallbacks = callbacks;
    }

    @Override
    public Observable handleApiError(ApiException error, FragmentActivity activity) {
        if (error.code == 101055) {
            ExceptionMonitor.getInstance().report(error);
            SimpleTipsWithContinueButton tips = SimpleTipsWithContinueButton.Builder.newBuilder()
                    .setMessage(error.getMessage()).setContinueListener((dialog, which) -> {
                        onContinueClicked(activity, dialog, which);
                    }).setCancelListener((dialog, which) -> {
                        onIgnoreClicked(activity, dialog, which);
                    }).build();
            // The view event is logged before the dialog is shown, once per matching error.
            StatisticsUtils.logView(activity, "b_un94ndvc", "c_41pl1hbi");
            tips.show(activity.getSupportFragmentManager(), "tips");
            return resultSubject;
        } else {
            return Observable.error(error);
        }
    }

    /**
     * Completing with no value ends the resumed stream quietly, without a result or an error.
     */
    void onIgnoreClicked(FragmentActivity activity, DialogInterface dialog, int which) {
        StatisticsUtils.logClick(activity, "b_40gz7pkx", "c_41pl1hbi");
        resultSubject.onCompleted();
    }

    void onContinueClicked(FragmentActivity activity, DialogInterface dialog, int which) {
        StatisticsUtils.logClick(activity, "b_u30oume3", "c_41pl1hbi");
        if (ignoreCallbacks != null) {
            // The callback's stream, including its errors, is piped into resultSubject.
            ignoreCallbacks.ignore().subscribe(resultSubject);
        }
    }

}
