/*
 * Resumes a failed call after UMC Yoda verification. UmcYodaRequestCodeHandler inspects the error;
 * if it consumes it, resultSubject is returned. Its callback passes a yoda code and data into
 * verifyWithYoda, which starts YodaConfirm. A confirmation retries through yodaCallbacks into the
 * subject, while cancel or a Yoda error fails the subject with ApiException code 2 or 3.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.handler.exception.UmcYodaRequestCodeHandler;

import rx.Observable;
import rx.subjects.PublishSubject;

public class UmcYodaConfirmSDKErrorResumeHandler<T> extends ErrorResumeHandler<T> {

    public interface YodaSuccessCallbacks<T> {
        /**
         * Called with the request code from Yoda's response, Yoda's code, and the data the
         * request-code handler supplied, passed on as key.
         */
        Observable<T> retry(String yodaCode, String data, String key);
    }

    private PublishSubject<T> resultSubject = PublishSubject.create();

    private YodaSuccessCallbacks<T> yodaCallbacks;


    public UmcYodaConfirmSDKErrorResumeHandler(FragmentActivity activity,
                                               YodaSuccessCallbacks<T> callbacks) {
        super(activity);

        this.yodaCallbacks = callbacks;
    }

    @Override
    public Observable<T> handleApiError(ApiException error, FragmentActivity activity) {

        Throwable remainError = new UmcYodaRequestCodeHandler(activity, (yodaCode,data) -> {
            verifyWithYoda(error, activity, yodaCode, data);
        }).handle(error);

        // A null from the handler means it took over, so the result comes later through
        // resultSubject; otherwise the leftover error is re-emitted.
        return remainError == null ? resultSubject : Observable.error(remainError);
    }

    void verifyWithYoda(ApiException error, FragmentActivity activity, String yodaCode, String key) {
        // An empty yoda code completes the stream with no result and nothing reported.
        if (TextUtils.isEmpty(yodaCode)) {
            resultSubject.onCompleted();
            return;
        }
        // Reported only when verification actually starts.
        ExceptionMonitor.getInstance().report(error);
        try {
            YodaConfirm.getInstance(activity,new YodaResponseListener() {
                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    // Code 3 marks a Yoda error, distinct from code 2 for cancel, so downstream
                    // can tell them apart.
                    resultSubject.onError(new ApiException("", 3, ""));
                }

                @Override
                public void onYodaResponse(String requestCode, String code) {
                    // An empty request code or null callbacks leaves resultSubject open with
                    // nothing emitted.
                    if (!TextUtils.isEmpty(requestCode)) {
                        if (yodaCallbacks != null) {
                            yodaCallbacks.retry(requestCode, code, key)
                                    .subscribe(resultSubject);
                        }
                    }
                }

                @Override
                public void onCancel(String requestCode) {
                    resultSubject.onError(new ApiException("", 2 , ""));
                }
            }).startConfirm(yodaCode);
        } catch (Exception e) {
            // Any exception from obtaining or starting YodaConfirm fails the resumed stream
            // instead of escaping to the caller.
            resultSubject.onError(e);
        }
    }
}
