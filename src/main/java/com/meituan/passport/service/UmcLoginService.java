/*
 * Logs in with a mobile-carrier ticket and app ID from params, and sends a second login request
 * when a verification step succeeds. execute builds two handler chains: an error-resume chain that
 * can reissue the login through createYodaLogin, and an exception chain that reports to the failed
 * callbacks. It then runs the ticket request through PassportObservableLoader with a login loading
 * text. If no success callbacks were set, it creates and stores a UmcLoginSuccessCallback for the
 * activity.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.UmcYodaConfirmSDKErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.UmcLoginParams;
import com.meituan.passport.successcallback.UmcLoginSuccessCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UmcLoginService extends NetWorkService<UmcLoginParams, User> {
    Observable loginViaChinaMobile(String deviceId, String dfpId) {
        // In the first request the ticket is set, dfpId is passed before deviceId, and the last
        // three fields are empty strings.
        return NetUtils.getUmcApi().chinamobileLogin(params.ticket.get(),
                dfpId,
                deviceId,
                params.appId.get(),
                "",
                "",
                "");
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity != null && params != null) {

            // Called with the verification results. Each call builds a fresh request that carries
            // these results in place of the ticket.
            UmcYodaConfirmSDKErrorResumeHandler.YodaSuccessCallbacks yodaCallbacks = (bizType, bizCode, bizSign) -> createYodaLogin(bizType, bizCode, bizSign);

            // The SDK-based handler with the retry callback comes first in the chain, and the
            // plain confirm handler comes second.
            ErrorResumeHandler yodaConfirmHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new UmcYodaConfirmSDKErrorResumeHandler(activity, yodaCallbacks))
                    .add(new YodaConfirmErrorResumeHandler(activity))
                    .build();

            ExceptionHandler errorHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                    .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                    .build();

            SuccessCallBacks<User> successCallback = getSuccessCallbacks();

            // Storing the default through setSuccessCallbacks means later getSuccessCallbacks
            // calls on this service return it instead of null.
            if (successCallback == null) {
                successCallback = new UmcLoginSuccessCallback(activity);
                setSuccessCallbacks(successCallback);
            }

            Observable observable = ObservableUtils.observeWithDeviceIds((deviceId, dfpId) -> loginViaChinaMobile(deviceId, dfpId));
            PassportObservableLoader.create()
                    .setErrorResumeHandler(yodaConfirmHandler)
                    .setExceptionHandler(errorHandler)
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(successCallback)
                    .setLoadingTextRes(com.meituan.passport.R.string.passport_login_loading)
                    .execute();
        }
    }

    Observable createYodaLogin(String bizType, String bizCode, String bizSign) {
        return ObservableUtils.observeWithDeviceIds((deviceId, dfpId) -> chinaMobileLoginWithParams(bizType, bizCode, bizSign, deviceId, dfpId));
    }

    Observable chinaMobileLoginWithParams(String type, String code, String sign, String deviceId, String dfpId) {
        // In the retry request the ticket is empty, and type, code and sign fill the three fields
        // that the first request leaves empty. appId still comes from params.
        return NetUtils.getUmcApi().chinamobileLogin("",
                dfpId,
                deviceId,
                params.appId.get(),
                type,
                code,
                sign);
    }
}
