package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.dialogs.MobileAlreadyRegistered;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.CallbackExceptionHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

/**
 * Asks the server to start a signup for the phone number in params.param, sending device ids and
 * the app source, and delivers YodaCodeInfo to the success callbacks. Error code 101066 goes to
 * handleSignupFailure, which shows a MobileAlreadyRegistered dialog for that number under the tag
 * "tips"; other errors go to the failed callbacks.
 */
public class SignupApplyService extends NetWorkService<OneParam<String>, YodaCodeInfo> {

    final Observable requestSignUp(int source, String uuid, String fingerprint) {
        return NetUtils.getLoginApi().signUpApply(params.param.getValue(), uuid, fingerprint, source);
    }

    /**
     * Returns true without showing anything when no activity is available, and false after the
     * dialog is shown; the value goes back to CallbackExceptionHandler.
     */
    final boolean handleSignupFailure(ApiException e, boolean global) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return true;
        }

        MobileAlreadyRegistered.newInstance(params.param.getValue()).show(activity.getSupportFragmentManager(), "tips");
        return false;
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The source is read once, before the request, and captured by the lambda below.
        int source = PassportPlugins.getInstance().getAppInfoHook().getSource();
        // The handler for code 101066 is added first, ahead of the two general handlers.
        ExceptionHandler exceptionHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new CallbackExceptionHandler(activity, this::handleSignupFailure, 101066))
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                .build();
        // The two strings supplied by ObservableUtils.observeWithDeviceIds are passed to signUpApply after the
        // phone number.
        Observable observable = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> requestSignUp(source, uuid, fingerprint));
        PassportObservableLoader.<Object, YodaCodeInfo>create()
                .setExceptionHandler(exceptionHandler)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setSuccessCallbacks(getSuccessCallbacks())
                .execute();
    }
}
