/*
 * Logs in or registers with a mobile-carrier ticket from params. It uses the same handler layout
 * as the ticket login: an error-resume chain whose first handler can reissue the request through
 * createYodaRegister, followed by a plain confirm handler. Its exception chain reports unknown API
 * errors and unknown errors to the failed callbacks. If the caller set no success callbacks, a
 * UmcLoginSuccessCallback for the activity takes their place. Nothing runs without an attached
 * activity and non-null params.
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
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmSDKErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.UmcRegisterParams;
import com.meituan.passport.successcallback.UmcLoginSuccessCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UmcRegisterService extends NetWorkService<UmcRegisterParams, User> {
    Observable loginWithTicket(String deviceId, String dfpId) {
        // In this call dfpId comes before the ticket, and deviceId comes after it.
        return NetUtils.getUmcApi().chinamobileTicketLogin(dfpId, params.ticket.get(), deviceId);
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity != null && params != null) {

            // The callback receives two values from the verification step and returns a new
            // request observable for the loader to run.
            YodaConfirmSDKErrorResumeHandler.YodaSuccessCallbacks yodaCallbacks = (bizType, bizCode) -> createYodaRegister(bizType, bizCode);

            ErrorResumeHandler yodaConfirmHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new YodaConfirmSDKErrorResumeHandler(activity, yodaCallbacks))
                    .add(new YodaConfirmErrorResumeHandler(activity))
                    .build();

            ExceptionHandler errorHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                    .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                    .build();

            // When the caller set no success callbacks, a default handler is installed and stored,
            // so later getSuccessCallbacks calls return it.
            SuccessCallBacks<User> callBacks = getSuccessCallbacks();

            if (callBacks == null) {
                callBacks = new UmcLoginSuccessCallback(activity);
                setSuccessCallbacks(callBacks);
            }

            Observable observable = ObservableUtils.observeWithDeviceIds((deviceId, dfpId) -> loginWithTicket(deviceId, dfpId));
            PassportObservableLoader.create()
                    .setErrorResumeHandler(yodaConfirmHandler)
                    .setExceptionHandler(errorHandler)
                    .setLoadingTextRes(com.meituan.passport.R.string.passport_registering)
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(callBacks)
                    .execute();
        }
    }

    Observable createYodaRegister(String bizType, String bizCode) {
        // Sends the same ticket request again, through ticketLoginRequest, with freshly resolved
        // device IDs.
        return ObservableUtils.observeWithDeviceIds((deviceId, dfpId) -> ticketLoginRequest(deviceId, dfpId));
    }
    Observable ticketLoginRequest(String deviceId, String dfpId){
        return NetUtils.getUmcApi().chinamobileTicketLogin(dfpId, params.ticket.get(), deviceId);
    }
}
