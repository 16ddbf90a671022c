/*
 * Performs single sign-on login. It does nothing when the activity is gone or finishing; otherwise
 * it sends the token from params with device ids to shareLogin and passes the resulting User to
 * the success callbacks. Resume handlers for a locked user, given the username from params, and
 * for phone binding are tried first. API errors and other exceptions go to handlers that get no
 * failed callbacks, and the loader also gets a monitor and the activity's fragment manager.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.SSOUnknownExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.resume.BindPhoneErrorResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SSOLoginParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

public class SSOLoginService extends NetWorkService<SSOLoginParams, User> {

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // username and token are read through getValue, so params must be set first; SSOService
        // sets them right before calling start.
        ErrorResumeHandler errorResumeHandler = Handler.HandlerBuilder.create().add(
                new UserLockErrorResumeHandler(activity, params.username.getValue()))
                .add(new BindPhoneErrorResumeHandler(activity)).build();

        // Both exception handlers get null for callbacks, so failures never reach this service's
        // failed callbacks.
        ExceptionHandler exceptionHandler = Handler.HandlerBuilder.create().add(new UnknownApiExceptionHandler(activity, null))
                .add(new SSOUnknownExceptionHandler(activity, null)).build();


        Observable<User> observable = ObservableUtils.observeWithDeviceIds((Func2<String, String, Observable<User>>) (uuid, fingerprint)
                -> requestShareLogin(uuid, fingerprint));

        PassportObservableLoader.create().setErrorResumeHandler(errorResumeHandler).setExceptionHandler(exceptionHandler).setFragmentManager(activity.getSupportFragmentManager()).setObservable(observable).setSuccessCallbacks(getSuccessCallbacks()).setMonitor(MonitorFactory.create(400)).execute();
    }

    /**
     * The token is read when this method runs, from the params set for the current login.
     */
    Observable<User> requestShareLogin(String uuid, String fingerprint) {
        return NetUtils.getLoginApi().shareLogin(params.token.getValue(), uuid, fingerprint);
    }
}
