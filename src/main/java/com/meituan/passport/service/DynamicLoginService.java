/*
 * Logs in with an SMS code in two steps. execute asks an SmsService.VerifyCodeService to check
 * params.code, and that service reports back through the SmsCallbacks methods implemented here.
 * onSuccess casts the result to SmsVerifyResult and passes its responseCode to mobileLoginv3,
 * together with the request params and device ids. It then hands the returned User to the loader
 * with lock, Yoda and identity resume handlers. onFailed passes verification errors on to the
 * failed callbacks. The verify service is created once and reused on later execute calls.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyVerifyErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.successcallback.DynamicLoginSuccessCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.yoda.SmsService;

import rx.Observable;

/**
 * 动态登录是先验证短信验证码的正确性，然后直接登录
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DynamicLoginService extends NetWorkService<DynamicLoginParams, User> implements SmsService.SmsCallbacks {

    /**
     * Created lazily by initVerifyCodeService and kept for the life of this object, with this
     * instance registered as its callbacks.
     */
    private SmsService.VerifyCodeService verifyCodeService;

    private void initVerifyCodeService() {
        SmsParams smsParams = params.getSmsParams();
        // The cast to VerifyCodeService and the null check guard setCallbacks. The argument 2 is
        // passed through as given.
        verifyCodeService = (SmsService.VerifyCodeService) SmsService.create(getActivity(), smsParams, 2);
        if (verifyCodeService != null) {
            verifyCodeService.setCallbacks(this);
        }
    }

    /**
     * Expects an SmsVerifyResult, since the cast throws ClassCastException for any other
     * SmsResult. onSuccess avoids that by checking the type before the observable is built.
     */
    Observable mobileLogin(SmsResult smsSendResult, String uuid, String fingerprint) {
        SmsVerifyResult smsVerifyResult = (SmsVerifyResult) smsSendResult;
        return NetUtils.getLoginApi().mobileLoginv3(params.buildRequestParams(),
                smsVerifyResult.responseCode,
                uuid,
                fingerprint);
    }

    @Override
    protected void execute() {
        if (verifyCodeService == null) {
            initVerifyCodeService();
        }
        // A params.type of 3 selects the signup loading text, and any other value selects the
        // login text.
        verifyCodeService.setLoadingTextRes(params.type == 3 ? R.string.passport_signup_loading : R.string.passport_login_loading);
        verifyCodeService.verifyCode(params.code.getValue());
    }

    @Override
    public void onSuccess(SmsResult smsSendResult) {
        SuccessCallBacks<User> successCallbacks = getSuccessCallbacks();
        FragmentActivity activity = getActivity();
        if (activity != null
                && smsSendResult != null
                && smsSendResult instanceof SmsVerifyResult) {
            // When no success callbacks were set, a DynamicLoginSuccessCallback on the current
            // activity is used instead.
            SuccessCallBacks<User> verifyCodeSuccessCallBacks = successCallbacks == null ? new DynamicLoginSuccessCallback(activity) : successCallbacks;
            // start already ran prepare before execute, and it runs again here before the login
            // request is built from params.
            params.prepare();
            // Only the presence of the extra param matters, not its value. When it is present, the
            // identity handler also gets the mobile number and country code.
            boolean needConfirmIdentity = params.getExtraParam("needIdentifyConfirm") != null;
            IdentifyVerifyErrorResumeHandler identifyVerifyErrorResumeHandler =
                    needConfirmIdentity
                    ? new IdentifyVerifyErrorResumeHandler(activity, params.mobile.getValue().number, params.mobile.getValue().countryCode)
                    : new IdentifyVerifyErrorResumeHandler(activity);
            ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new UserLockErrorResumeHandler(activity, params.mobile.getValue().number))
                    .add(new YodaConfirmErrorResumeHandler(activity))
                    .add(identifyVerifyErrorResumeHandler)
                    .build();
            Observable observable = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> mobileLogin(smsSendResult, uuid, fingerprint));
            // A status of 3 on the verify result switches both the monitor and the loading text to
            // the signup variant.
            PassportObservableLoader.create()
                    .setErrorResumeHandler(errorResumeHandler)
                    .setExceptionHandler(createActivityExceptionHandler(activity))
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(verifyCodeSuccessCallBacks)
                    .setMonitor(MonitorFactory.createLoginMonitor(smsSendResult.status == 3))
                    .setLoadingTextRes(smsSendResult.status == 3 ? R.string.passport_signup_loading : R.string.passport_login_loading)
                    .execute();

        }
    }

    @Override
    public boolean onFailed(ApiException e) {
        // With no failed callbacks set this returns true. Otherwise it returns whatever
        // onFailed(e, false) returns.
        return getFailedCallbacks() == null || getFailedCallbacks().onFailed(e, false);
    }
}
