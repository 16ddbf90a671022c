/*
 * Requests an SMS or voice verification code for a mobile number, and fetches a request code first
 * when params do not hold one yet. execute builds a SendCodeService from the shared params. It
 * then either calls sendCode directly or runs a mobile-login-apply request, whose parsed page data
 * writes requestCode and countdown into params before sendCode is called. Send results come back
 * through onSuccess and onFailed, which pass them on to the success and failed callbacks only
 * while an activity is attached. useVoiceCode is set in execute and read later by
 * requestMobileLogin when the request observable runs.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.CallbackExceptionHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.PageDataYodaErrorResumeHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.successcallback.PageDataPraseCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.VerficationCodeLenABTestUtils;
import com.meituan.passport.yoda.SmsService;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SendSmsCodeService extends NetWorkService<SmsParams, SmsResult> implements SmsService.SmsCallbacks {

    /**
     * Created again on every execute call. It must exist before onSmsRequestCode runs, because
     * that method calls sendCode on it.
     */
    private SmsService.SendCodeService sendCodeService;
    private boolean useVoiceCode;
    private SuccessCallBacks<YodaResult> pageCallback;

    /**
     * Does nothing when the activity is gone or the response is null. Otherwise it copies
     * requestCode and countdown into the shared params and then sends, so the code send always
     * follows a successful request-code fetch.
     */
    private void onSmsRequestCode(SmsRequestCode data) {
        if (getActivity() != null && data != null) {
            params.requestCode = Param.of(data.requestCode);
            params.countdown = data.countdown;
            sendCodeService.sendCode();
        }
    }

    /**
     * Registers this object as the receiver of send results, so they arrive at onSuccess and
     * onFailed.
     */
    private void initSendCodeService() {
        sendCodeService = (SmsService.SendCodeService) SmsService.create(getActivity(), params, 1);
        sendCodeService.setCallbacks(this);
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        initSendCodeService();
        // The apply request runs only when there is no non-empty request code and an activity
        // exists. Every other case, including a missing activity, goes straight to sendCode.
        if ((params.requestCode == null || TextUtils.isEmpty(params.requestCode.get())) && activity != null) {
            useVoiceCode = params.useVoice.get();
            final int codeLength = VerficationCodeLenABTestUtils.getCodeLength();
            final int useGifVerifyImage = VerficationCodeLenABTestUtils.getCodeType(params);

            ErrorResumeHandler yodaConfirmHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new PageDataYodaErrorResumeHandler(activity))
                    .build();

            // CallbackExceptionHandler comes first in this chain with its listed error codes, then
            // the unknown-API and unknown-exception handlers; all three report to the same failed
            // callbacks.
            ExceptionHandler errorHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new CallbackExceptionHandler(activity,
                            getFailedCallbacks(), 101012,
                            101089, 101090,
                            101039, 101040))
                    .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                    .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                    .build();

            // Device and dfp IDs are resolved first and then passed to requestMobileLogin.
            // codeLength and useGifVerifyImage are captured with the values read above.
            Observable observable = ObservableUtils.observeWithDeviceIds((deviceId, dfpId) ->
                    requestMobileLogin(codeLength, useGifVerifyImage, deviceId, dfpId));
            // The parsed page data is routed to onSmsRequestCode, which chains the actual code
            // send after this request.
            pageCallback = new PageDataPraseCallback(data -> onSmsRequestCode(data));
            PassportObservableLoader.create().setExceptionHandler(errorHandler)
                    .setErrorResumeHandler(yodaConfirmHandler)
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(pageCallback)
                    .execute();
        } else {
            sendCodeService.sendCode();
        }
    }

    Observable requestMobileLogin(int codeLength, int useGifVerifyImage, String deviceId, String dfpId) {
        // useVoiceCode is mapped to 1 when true and 0 when false. The fifth and sixth arguments
        // are always null and an empty string.
        return NetUtils.getLoginApi().mobileLoginApply(params.mobile.get().number,
                params.mobile.get().countryCode,
                codeLength,
                useGifVerifyImage,
                null,
                "",
                useVoiceCode ? 1 : 0,
                deviceId,
                dfpId);
    }

    @Override
    public void setParams(SmsParams params) {
        super.setParams(params);
    }

    @Override
    public void onSuccess(SmsResult data) {
        SuccessCallBacks<SmsResult> callBacks = getSuccessCallbacks();
        if (getActivity() != null && callBacks != null) {
            callBacks.onSuccess(data);
        }
    }

    @Override
    public boolean onFailed(ApiException error) {
        FailedCallbacks callbacks = getFailedCallbacks();
        // Returns true without delegating when the activity is detached or no failed callbacks are
        // set. Otherwise it returns whatever callbacks.onFailed(error, false) reports.
        return getActivity() == null || callbacks == null || callbacks.onFailed(error, false);
    }

    public interface SmsCallbacks {
        void onSmsSuccess(SmsResult data);

        boolean onApiError(ApiException error);
    }

}
