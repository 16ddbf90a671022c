/*
 * Sends a user-name check for the mobile number in params and passes the resulting Ticket to the
 * success callbacks through PassportObservableLoader. execute builds two forms of the same
 * request. The first sends empty risk and token fields. The second is a callback that sends the
 * risk and yodatoken values it is given, and it is passed to the resume handler. Nothing is sent
 * when getActivity() returns null.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmSDKErrorResumeHandler;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.Ticket;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

public class CheckUserNameService extends NetWorkService<MobileParams, Ticket> {
    @Override
    protected void execute() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            Mobile mobile = params.mobile.getValue();
            // Each call builds a fresh observable that resolves uuid and fingerprint first, then
            // issues checkUserName with the risk and yodatoken it was given. The resume handler
            // holds this callback, not the first observable.
            YodaConfirmSDKErrorResumeHandler.YodaSuccessCallbacks yodaSuccessCallbacks = (risk, yodatoken) ->
                    ObservableUtils.observeWithDeviceIds((uuid, fingerprint) ->
                            NetUtils.getAccountApi().checkUserName(mobile.number, mobile.countryCode, risk, yodatoken, uuid, fingerprint));
            ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new YodaConfirmSDKErrorResumeHandler(fragmentActivity, yodaSuccessCallbacks))
                    .build();
            // These handlers are built with null where createActivityExceptionHandler passes
            // getFailedCallbacks(), so they are not given the service's failed callbacks.
            ExceptionHandler exceptionHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new UnknownApiExceptionHandler(fragmentActivity, null))
                    .add(new UnknownExceptionHandler(fragmentActivity, null))
                    .build();
            // The first attempt sends empty strings for risk and yodatoken. Device ids are
            // resolved inside observeWithDeviceIds before the API call runs.
            Observable<Ticket> observable = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) ->
                    NetUtils.getAccountApi().checkUserName(
                            mobile.number, mobile.countryCode,
                            "", "",
                            uuid, fingerprint));
            PassportObservableLoader.create()
                    .setExceptionHandler(exceptionHandler)
                    .setErrorResumeHandler(errorResumeHandler)
                    .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(getSuccessCallbacks())
                    .execute();

        }
    }
}
