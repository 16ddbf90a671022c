/*
 * Checks a new mobile number during the change-mobile flow for a logged-in user by sending the
 * user token, the mobile from params and device ids to checkNewMobile. execute builds two such
 * requests and runs only one: the "0" request when a "confirm" extra param is present, otherwise
 * the "1" request. Errors pass first through a resume handler that is given the "1" request. They
 * then pass through an exception chain that either hands a request code back through the success
 * callbacks or reports the failure to the failed callbacks.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.CallbackExceptionHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.exception.YodaRequestCodeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.PhoneHasBindErrorResumeHandler;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

/**
 * 修改手机号流程中，校验新手机号
 */
public class RPCheckNewMobileService extends NetWorkService<MobileParams, String> {

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        // Nothing is sent without an activity or params, and no callback fires in that case.
        if (activity == null || params == null) {
            return;
        }

        final UserCenter userCenter = UserCenter.getInstance(activity);
        // The requests need the logged-in user's token, so a missing or logged-out user center
        // ends the call silently.
        if (userCenter == null || !userCenter.isLogin()) {
            return;
        }

        // Only the presence of the "confirm" extra matters, not its value; it decides which
        // observable the loader runs at the end.
        boolean isConfirm = params.getExtraParam("confirm") != null;

        // Both requests call checkNewMobile and differ only in the fourth argument: "1" here, "0"
        // in currentObservable. The two strings from observeWithDeviceIds are passed through as
        // uuid and fingerprint.
        Observable<String> observable = ObservableUtils.observeWithDeviceIds((Func2<String, String, Observable<String>>) (uuid, fingerprint) -> requestNewMobileRecheck(userCenter, uuid, fingerprint));

        // The resume handler gets a supplier of the "1" request rather than the request chosen
        // below, so it works with that observable on either path.
        ErrorResumeHandler errorResumeHandler = Handler.HandlerBuilder.create().add(new PhoneHasBindErrorResumeHandler(activity, () -> observable)).build();

        // Handlers are tried in the order added: a request code is routed to onRequestCode, the
        // listed API error codes go to the failed callbacks, then any other API error, and finally
        // any other exception.
        ExceptionHandler exceptionHandler = Handler.HandlerBuilder.create().add(new YodaRequestCodeHandler(activity, this::onRequestCode)).add(new CallbackExceptionHandler(activity, getFailedCallbacks(),
                101012,
                101089,
                101090,
                101039,
                101040)).add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks())).build();

        Observable<String> currentObservable = ObservableUtils.observeWithDeviceIds((Func2<String, String, Observable<String>>) (uuid, fingerprint) -> requestNewMobileCheck(userCenter, uuid, fingerprint));

        // With isConfirm true the "0" request runs; otherwise the "1" request built above runs.
        PassportObservableLoader.create().setErrorResumeHandler(errorResumeHandler).setExceptionHandler(exceptionHandler).setFragmentManager(activity.getSupportFragmentManager()).setObservable(isConfirm
                ? currentObservable : observable).execute();
    }

    /**
     * Sends the "0" variant; the token comes from the current user and the mobile from params at
     * the moment this method runs.
     */
    Observable<String> requestNewMobileCheck(UserCenter userCenter, String uuid, String fingerprint) {
        return NetUtils.getAccountApi().checkNewMobile(userCenter.getUser().token, params.getMobile(), "0", uuid, fingerprint);
    }

    Observable<String> requestNewMobileRecheck(UserCenter userCenter, String uuid, String fingerprint) {
        return NetUtils.getAccountApi().checkNewMobile(userCenter.getUser().token, params.getMobile(), "1", uuid, fingerprint);
    }

    /**
     * Delivers the request code string through the success callbacks as this service's result, so
     * callers receive it in place of a normal response; nothing happens if no success callback is
     * set.
     */
    void onRequestCode(String ticket) {
        SuccessCallBacks<String> callback = getSuccessCallbacks();
        if (callback != null) {
            callback.onSuccess(ticket);
        }
    }

}
