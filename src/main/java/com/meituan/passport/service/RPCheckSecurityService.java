/*
 * Runs a risk check for the logged-in user and turns its outcome into a Ticket. The request sends
 * the user token and device ids, and the loader gets no success callbacks. The first exception
 * handler, failedCallbacks2, parses the API error's JSON data. When that data holds a non-empty
 * ticket, a Ticket built from it goes to the success callbacks. Otherwise the exception's message
 * is replaced and the handler returns true; other API errors and other exceptions go to the failed
 * callbacks.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.CallbackExceptionHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.Ticket;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.functions.Func2;

public class RPCheckSecurityService extends NetWorkService<BaseParams, Ticket> {

    /**
     * Message set on the exception when no ticket can be read from its data.
     */
    private static final String errorMessage = "数据异常，解析失败";

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        UserCenter userCenter = UserCenter.getInstance(activity);

        // The logged-in user's token is required; without it nothing is sent.
        if (userCenter == null || !userCenter.isLogin()) {
            return;
        }

        // uuid and fingerprint come from observeWithDeviceIds and are forwarded unchanged
        // to riskCheck.
        Observable<Ticket> observable = ObservableUtils.observeWithDeviceIds((Func2<String, String, Observable<Ticket>>) (uuid, fingerprint)
                -> NetUtils.getAccountApi().riskCheck(userCenter.getUser().token, uuid, fingerprint));

        // failedCallbacks2 is first in the chain, so an API error with code 0 is parsed for a
        // ticket before the generic handlers see it.
        ExceptionHandler exceptionHandler = Handler.HandlerBuilder.create().add(new CallbackExceptionHandler(activity,
                failedCallbacks2, 0))
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks())).build();

        PassportObservableLoader.<Object, Ticket>create().setExceptionHandler(exceptionHandler).setObservable(observable).execute();

    }

    /**
     * Initialised at construction, so it is ready before execute builds the handler chain.
     */
    FailedCallbacks failedCallbacks2 = (exception, drop) -> handleApiFailure(exception, drop);

    /**
     * Example: data {"ticket":"t1","requestCode":"r1"} yields a Ticket with both fields and
     * returns false; data {"requestCode":"r1"} or unparseable data leaves ticket null, sets
     * errorMessage and returns true. The incoming drop value is always overwritten.
     */
    boolean handleApiFailure(ApiException exception, boolean drop) {
        String requestCode = null;
        String ticket = null;
        try {
            if (exception != null && exception.data != null) {
                // Data that is not a JSON object throws here and lands in the catch, which leaves
                // ticket null.
                JsonObject jsonObject = new JsonParser().parse(exception.data).getAsJsonObject();
                requestCode = jsonObject != null && jsonObject.has("requestCode") ? jsonObject.get("requestCode").getAsString() : null;
                ticket = jsonObject != null && jsonObject.has("ticket") ? jsonObject.get("ticket").getAsString() : null;
            }
        } catch (Exception e) {
            // 解析失败时忽略，按 ticket 为空处理
        }
        if (TextUtils.isEmpty(ticket)) {
            exception.setErrorMessage(errorMessage);
            drop = true;
        } else {
            Ticket ticketResponse = new Ticket();
            ticketResponse.ticket = ticket;
            ticketResponse.requestCode = requestCode;
            // getSuccessCallbacks() is used without a null check, so success callbacks must be set
            // before execute whenever a ticket can come back.
            getSuccessCallbacks().onSuccess(ticketResponse);
            drop = false;
        }
        return drop;
    }
}
