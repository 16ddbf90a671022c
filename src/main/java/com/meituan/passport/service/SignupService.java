package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.plugins.AppInfoHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SignupParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

/**
 * Registers an account from SignupParams, sending the built params, device ids and the app source,
 * and delivers the resulting User to the success callbacks. Without an activity it returns without
 * any callback; errors go through two unknown-exception handlers to the failed callbacks.
 */
public class SignupService extends NetWorkService<SignupParams, User> {

    /**
     * getSource is called here, when the request is built, not when execute runs.
     */
    final Observable requestMobileSignUp(AppInfoHook appInfoHook, String uuid, String fingerprint) {
        return NetUtils.getLoginApi().mobileSignUp(params.buildRequestParams(), uuid, fingerprint, appInfoHook.getSource());
    }

    @Override
    protected void execute() {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The hook is fetched once and captured by the lambda, so each request built from this
        // observable uses the same hook instance.
        final AppInfoHook appInfoHook = PassportPlugins.getInstance().getAppInfoHook();

        ExceptionHandler handler = (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                .build();

        // The two strings supplied by ObservableUtils.observeWithDeviceIds go to mobileSignUp between the params
        // map and the source.
        Observable observable = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> requestMobileSignUp(appInfoHook, uuid, fingerprint));
        PassportObservableLoader.<Object, User>create()
                .setExceptionHandler(handler)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setSuccessCallbacks(getSuccessCallbacks())
                .execute();
    }
}
