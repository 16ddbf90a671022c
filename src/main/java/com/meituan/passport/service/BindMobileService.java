/*
 * Binds a mobile number by first verifying an SMS code, then calling the bind-mobile login API
 * with the responseCode from that verification. execute lazily creates a verify-code service and
 * verifies params.code. On an SmsVerifyResult, onSuccess resets params, adds responseCode, and
 * runs the bind through PassportObservableLoader with user-lock and phone-bound resume handlers.
 * When the phone-bound handler gets a confirmation, it calls resume, which repeats the bind with
 * that confirm type. SMS verification failures go to onFailed.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.PhoneBindedErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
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
import rx.functions.Func1;
import rx.functions.Func2;

public class BindMobileService extends NetWorkService<DynamicLoginParams,User> implements
        PhoneBindedErrorResumeHandler.Callback, SmsService.SmsCallbacks {
    /**
     * Created on the first execute and reused after that.
     */
    private SmsService.VerifyCodeService verifyCodeService;

    private void initVerifyService() {
        SmsParams smsParams = params.getSmsParams();
        // Type 2 is expected to produce a VerifyCodeService for the cast.
        verifyCodeService = (SmsService.VerifyCodeService) SmsService.create(getActivity(), smsParams, 2);
        if (verifyCodeService != null) {
            verifyCodeService.setCallbacks(this);
        }
    }
    Observable requestVerifyCode(final Integer confirmType){
        // Records the confirm type in params as an extra param and also passes it to the API as an
        // argument.
        params.addExtraParam("confirm", Param.create(confirmType.toString()));
        return ObservableUtils.observeWithDeviceIds(new Func2<String, String, Observable<User>>() {
            @Override
            public Observable<User> call(String uuid, String fingerprint) {
                return bindMobileWithCode(confirmType,uuid,fingerprint);
            }
        });
    }
    Observable bindMobileWithCode(Integer confirmType,String uuid, String fingerprint) {
        return NetUtils.getLoginApi().bindmobilelogin(this.params.buildRequestParams(), confirmType,uuid,fingerprint);
    }
    Observable bindMobileLoginWithCode(String uuid, String fingerprint){
            // The first bind attempt sends confirm type 0.
            return NetUtils.getLoginApi().bindmobilelogin(this.params.buildRequestParams(), 0,uuid,fingerprint);
    }
    /**
     * Each confirm value the handler emits starts a fresh bind request, and flatMap merges their
     * results.
     */
    @Override
    public Observable<User> resume(Observable<Integer> confirmO) {
        return confirmO.flatMap(new Func1<Integer, Observable<User>>() {
            @Override
            public Observable<User> call(final Integer confirmType) {
                return requestVerifyCode(confirmType);
            }
        });
    }

    @Override
    protected void execute() {
        // Initialization runs only once; a later execute reuses the same service and callbacks.
        if (verifyCodeService == null) {
            initVerifyService();
        }
        verifyCodeService.verifyCode(params.code.get());
    }

    @Override
    public void onSuccess(SmsResult smsResult) {
        SuccessCallBacks<User> successCallback = getSuccessCallbacks();
        FragmentActivity activity = getActivity();
        // Any result that is not an SmsVerifyResult, such as a plain SmsResult, is ignored and no
        // bind starts.
        if (activity != null && smsResult != null && smsResult instanceof SmsVerifyResult) {
            if (successCallback == null) {
                // Unlike in AccountLoginService, this default callback is not stored on the
                // service.
                successCallback = new DynamicLoginSuccessCallback(activity);
            }
            // responseCode is added after reset, so this attempt carries the code that was just
            // verified.
            params.reset();
            params.addExtraParam("responseCode", Param.create(((SmsVerifyResult) smsResult).responseCode));
            // The phone-bound handler receives this service as its Callback, so its confirmation
            // comes back through resume.
            ErrorResumeHandler errorHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    //用户锁定错误处理
                    .add(new UserLockErrorResumeHandler(activity,params.mobile.get().number))
                    //绑定手机错误处理
                    .add(new PhoneBindedErrorResumeHandler(activity, this))
                    .build();
            Observable bindMobileObservable = ObservableUtils.observeWithDeviceIds(new Func2<String, String, Observable<Object>>() {
                @Override
                public Observable<Object> call(String uuid, String fingerprint) {
                    return bindMobileLoginWithCode(uuid,fingerprint);
                }
            });
            PassportObservableLoader
                    .create()
                    .setErrorResumeHandler(errorHandler)
                    .setExceptionHandler(createActivityExceptionHandler(activity))
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(bindMobileObservable)
                    .setSuccessCallbacks(successCallback)
                    .execute();
        }
    }

    @Override
    public boolean onFailed(ApiException e) {
        // Returns true when no failed callback is set. Otherwise it returns the callback's answer,
        // with false as the second argument.
        return getFailedCallbacks() == null || getFailedCallbacks().onFailed(e, false);
    }
}
