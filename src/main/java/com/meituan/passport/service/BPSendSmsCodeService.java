/*
 * Requests an SMS code for binding a mobile in two network steps, then hands the actual sending to
 * an SmsService. execute first asks the login API for a bind-mobile code and keeps only results
 * whose data holds a requestCode. It then fetches page data for that code, and
 * PageDataPraseCallback turns the page data into an SmsRequestCode. onCodeRequested copies the
 * request code and countdown into SmsParams and triggers sendCode. The send service then reports
 * back through onSuccess and onFailed, which pass results on to this service's own callbacks.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.successcallback.PageDataPraseCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.yoda.SmsService;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class BPSendSmsCodeService extends NetWorkService<MobileParams, SmsResult> implements SmsService.SmsCallbacks {
    /**
     * Receives the YodaResult page data and hands the parsed SmsRequestCode to onCodeRequested.
     */
    private SuccessCallBacks<YodaResult> successCallback = new PageDataPraseCallback(new SuccessCallBacks<SmsRequestCode>() {
        @Override
        public void onSuccess(SmsRequestCode smsRequestCode) {
            onCodeRequested(smsRequestCode);
        }
    });
    /**
     * Built in initSmsService, then filled in by onCodeRequested before the code is sent.
     */
    private SmsParams smsParams;
    private SmsService.SendCodeService sendCodeService;

    private void onCodeRequested(SmsRequestCode smsRequestCode) {
        // Ignored once the Activity is gone or when parsing produced no code.
        if (getActivity() == null || smsRequestCode == null) {
            return;
        }
        smsParams.requestCode = Param.create(smsRequestCode.requestCode);
        smsParams.countdown = smsRequestCode.countdown;
        // The request code and countdown must be stored before sendCode, because the send service
        // was created with these params.
        sendCodeService.sendCode();
    }

    private void initSmsService() {
        smsParams = new SmsParams();
        smsParams.mobile = params.mobile;
        smsParams.flag = Param.create(false);
        // Type 1 is expected to produce a SendCodeService, which the cast relies on. A null result
        // leaves no callbacks registered.
        sendCodeService = (SmsService.SendCodeService) SmsService.create(getActivity(), smsParams, 1);
        if (sendCodeService != null) {
            sendCodeService.setCallbacks(this);
        }
    }

    Observable requestBindMobileCode(String uuid,String fingerprint) {
        return  NetUtils
                .getLoginApi().bindMobileLoginCode(params.buildRequestParams(),uuid,fingerprint);
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        // Runs before the Activity check, so SmsParams is created even when nothing is sent.
        initSmsService();
        if (activity == null){
            return;
        }
        // Device-id wrapped bind-mobile code request, then filter, then requestCode extraction,
        // then a second device-id wrapped page-data call. A response without requestCode is
        // filtered out, so the stream ends without reaching the success callback.
        Observable loginObservable = ObservableUtils.observeWithDeviceIds(new Func2<String, String, Observable<YodaResult>>() {
            @Override
            public Observable<YodaResult> call(String uuid, String fingerprint) {
                return requestBindMobileCode(uuid,fingerprint);
            }
        }).filter(new Func1<YodaResult, Boolean>() {
            @Override
            public Boolean call(YodaResult yodaResult) {
                return yodaResult != null && yodaResult.data != null
                        && yodaResult.data.containsKey("requestCode");
            }
        }).map(new Func1<YodaResult, String>() {
            @Override
            public String call(YodaResult yodaResult) {
                // The filter above guarantees the key exists; the cast assumes the value is a
                // String.
                return (String) yodaResult.data.get("requestCode");
            }
        }).flatMap(new Func1<String, Observable<YodaResult>>() {
            @Override
            public Observable<YodaResult> call(final String code) {
                return ObservableUtils.observeWithDeviceIds(new Func2<String, String, Observable<YodaResult>>() {
                    @Override
                    public Observable<YodaResult> call(String uuid, String fingerprint) {
                        return NetUtils.getApi().getPageData(code,uuid,fingerprint);
                    }
                });
            }
        });

        // Unlike the login services, no error-resume handler or loading text is set here.
        PassportObservableLoader.create()
                .setExceptionHandler(createActivityExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(loginObservable)
                .setSuccessCallbacks(successCallback)
                .execute();
    }

    /**
     * Called by the send service. The result is passed on only while the Activity exists and a
     * success callback is set.
     */
    @Override
    public void onSuccess(SmsResult smsResult) {
        SuccessCallBacks<SmsResult> successCallback = getSuccessCallbacks();
        if (getActivity() != null && successCallback != null) {
            successCallback.onSuccess(smsResult);
        }
    }

    /**
     * Returns true when there is no Activity or no failed callback. Otherwise it returns the
     * callback's answer, with false passed as the second argument.
     */
    @Override
    public boolean onFailed(ApiException e) {
        FailedCallbacks failedCallbacks = getFailedCallbacks();
        return getActivity() == null || failedCallbacks == null || failedCallbacks.onFailed(e, false);
    }
}
