/*
 * Runs an account login request through PassportObservableLoader, with a chain of error-resume
 * handlers for Yoda verification, user lock, identity checks and phone binding. execute gets the
 * device uuid and fingerprint, calls loginv7 with empty verification fields, and falls back to
 * AccountLoginSuccessCallback when no success callback was set. When the Yoda SDK handler finishes
 * a challenge, it calls back into buildLoginObservable, which repeats the login with the token and
 * source page it obtained.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.BindPhoneErrorResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyVerifyErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmSDKErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.AccountLoginParams;
import com.meituan.passport.successcallback.AccountLoginSuccessCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
public class AccountLoginService extends NetWorkService<AccountLoginParams,User> {
    @Override
    protected void execute() {
        // The Activity and params are both required. Without either one, no request is sent and no
        // callback fires.
        final FragmentActivity activity = getActivity();
        if (activity == null || this.params == null) {
            return;
        }
        //error handler
        YodaConfirmSDKErrorResumeHandler.YodaSuccessCallbacks yodaSuccessCallbacks = new YodaConfirmSDKErrorResumeHandler.YodaSuccessCallbacks() {
            @Override
            public Observable verifyLogin(String yodaToken, String fromPage) {
                // The SDK handler calls this to retry the same login once it has a verification
                // token and source page.
                return buildLoginObservable(yodaToken,fromPage);
            }};

        // Handlers are added in this order. The user-lock handler reads params.mobile directly, so
        // mobile must hold a value for this login.
        ErrorResumeHandler errorHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                .add(new YodaConfirmSDKErrorResumeHandler(activity, yodaSuccessCallbacks))
                //用户锁定错误处理
                .add(new UserLockErrorResumeHandler(activity,params.mobile.get().number))
                .add(new YodaConfirmErrorResumeHandler(activity))
                //身份核验错误处理
                .add(new IdentifyVerifyErrorResumeHandler(activity))
                //绑定手机错误处理
                .add(new BindPhoneErrorResumeHandler(activity))
                .build();

        SuccessCallBacks<User> successCallback = getSuccessCallbacks();
        // The default callback is stored on the service, so later executions reuse it.
        if (successCallback == null){
            successCallback = new AccountLoginSuccessCallback(activity);
            this.setSuccessCallbacks(successCallback);
        }
        // observeWithDeviceIds supplies uuid and fingerprint to the login call.
        Observable loginObservable = ObservableUtils.observeWithDeviceIds(new Func2<String, String, Observable<Object>>() {
            @Override
            public Observable<Object> call(String uuid, String fingerprint) {
                // The first attempt passes empty strings for both verification fields.
                return loginWithAccount(uuid,fingerprint);
            }
        });
        // Errors go to the resume chain, and the Activity exception handler is also set. The
        // monitor is created with 100, and the login loading text is shown.
        PassportObservableLoader
                .create()
                .setErrorResumeHandler(errorHandler)
                .setExceptionHandler(createActivityExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(loginObservable)
                .setSuccessCallbacks(successCallback)
                .setMonitor(MonitorFactory.create(100))
                .setLoadingTextRes(com.meituan.passport.R.string.passport_login_loading)
                .execute();
    }

   /**
    * Uses the same device-id wrapping as execute, but forwards the verification token and source
    * page to loginWithCredentials.
    */
   Observable buildLoginObservable(final String yodaToken, final String fromPage){
       Observable loginObservable = ObservableUtils.observeWithDeviceIds(new Func2<String, String, Observable<Object>>() {
           @Override
           public Observable<Object> call(String uuid, String fingerprint) {
               return loginWithCredentials(yodaToken,fromPage,uuid,fingerprint);
           }
       });
       return loginObservable;
    }
    /**
     * Both login paths call loginv7 with request params rebuilt from params on each call.
     */
    Observable loginWithAccount(String uuid, String fingerprint) {
        return NetUtils
                .getLoginApi()
                .loginv7(params.buildRequestParams(),"","",uuid,fingerprint);
    }
    /**
     * Differs from loginWithAccount only in passing non-empty verification fields.
     */
    Observable loginWithCredentials(String fromPage, String yodaToken, String uuid, String fingerprint) {
        return NetUtils
                .getLoginApi()
                .loginv7(params.buildRequestParams(),fromPage, yodaToken,uuid,fingerprint);
    }
}
