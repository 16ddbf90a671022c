/*
 * Wraps an API error in a Yoda confirmation whose result, of any type T, is pushed through one
 * PublishSubject. handleApiError lets YodaRequestCodeHandler decide whether the exception carries
 * a request code; when it does, startYodaConfirm opens YodaConfirm. Cancel and error become
 * ApiExceptions, and a successful response is exchanged for a T through the caller's
 * YodaSuccessCallbacks.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.handler.exception.YodaRequestCodeHandler;

import rx.Observable;
import rx.subjects.PublishSubject;

public class YodaConfirmSDKErrorResumeHandler<T> extends ErrorResumeHandler<T> {

    private PublishSubject<T> resultSubject;
    /**
     * Supplies the call that converts a confirmed request code and extra into the final result.
     */
    private YodaSuccessCallbacks<T> successCallbacks;

    public YodaConfirmSDKErrorResumeHandler(FragmentActivity activity, YodaSuccessCallbacks<T> yodaSuccessCallbacks) {
        super(activity);
        resultSubject = PublishSubject.create();
        this.successCallbacks = yodaSuccessCallbacks;
    }

    /**
     * The request code handler returns null when it has taken up the exception, and then the
     * subject is returned to wait for the confirmation; any other Throwable is emitted as the
     * error.
     */
    @Override
    public Observable<T> handleApiError(final ApiException apiException, final FragmentActivity activity) {
        YodaRequestCodeHandler.RequestCodeCallbacks callbacks = new YodaRequestCodeHandler.RequestCodeCallbacks() {
            @Override
            public void onRequestCode(String requestCode) {
                startYodaConfirm(apiException, activity, requestCode);
            }
        };
        YodaRequestCodeHandler codeHandler = new YodaRequestCodeHandler(activity, callbacks);
        Throwable throwable = codeHandler.handleException(apiException);
        return throwable == null ? resultSubject : Observable.error(throwable);
    }

    void startYodaConfirm(ApiException apiException, FragmentActivity activity, String requestCode) {
        // An empty request code completes the stream without a value.
        if (TextUtils.isEmpty(requestCode)) {
            resultSubject.onCompleted();
            return;
        } else {
            final ApiException exception = apiException;
            ExceptionMonitor.getInstance().report(exception);
            try{
                YodaConfirm.getInstance(activity, new YodaResponseListener() {
                    @Override
                    public void onCancel(String requestCode) {
                        // Cancel is reported as an ApiException built with 2, and a Yoda error
                        // below with 3, so subscribers can tell them apart.
                        resultSubject.onError(new ApiException("", 2, ""));
                    }

                    @Override
                    public void onError(String requestCode, Error error) {
                        resultSubject.onError(new ApiException("", 3, ""));
                    }

                    @Override
                    public void onYodaResponse(String requestCode, String extra) {
                        // With an empty request code or no callbacks, this callback sends nothing
                        // to the subject.
                        if (!TextUtils.isEmpty(requestCode)) {
                            if (successCallbacks != null) {
                                successCallbacks.verifyLogin(requestCode, extra).subscribe(resultSubject);
                            }
                        }
                    }
                }).startConfirm(requestCode);
            }catch (Exception e){
                // A failure while starting the confirmation fails the stream with that exception.
                resultSubject.onError(e);
            }
        }
    }

    /**
     * Implemented by the caller to perform the login step once Yoda confirms.
     */
    public interface YodaSuccessCallbacks<T> {
        Observable<T> verifyLogin(String requestCode, String extra);
    }
}
