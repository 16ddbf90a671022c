/*
 * Resumes a page-data request after Yoda verification. YodaRequestCodeHandler receives the error
 * plus onRequestCode. If it consumes the error and returns null, resultSubject is returned and
 * later filled by onRequestCode. Any error it hands back is re-emitted.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.YodaRequestCodeHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PageDataYodaErrorResumeHandler extends ErrorResumeHandler<YodaResult> {

    private PublishSubject<YodaResult> resultSubject = PublishSubject.create();

    public PageDataYodaErrorResumeHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Observable<YodaResult> handleApiError(ApiException error, FragmentActivity activity) {
        Throwable remainError = new YodaRequestCodeHandler(activity, this::onRequestCode).handle(error);

        return remainError == null ? resultSubject : Observable.error(remainError);
    }

    void onRequestCode(String requestCode) {
        // An empty request code completes the stream with no page data.
        if (TextUtils.isEmpty(requestCode)) {
            resultSubject.onCompleted();
            return;
        }

        // Page data is fetched with the request code and device ids, and every event, including
        // errors, is forwarded into resultSubject.
        ObservableUtils.observeWithDeviceIds((unid, dfpId) -> NetUtils.getApi().getPageData(requestCode,
                unid, dfpId))
                .subscribe(resultSubject);
    }
}
