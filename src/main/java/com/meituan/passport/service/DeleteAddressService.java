package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;

import rx.Observable;

public class DeleteAddressService extends NetWorkService<OneParam<Long>, Long> {
    /**
     * The Result body is ignored. On success the callback receives the id that was sent, not the
     * server response.
     */
    private void handleDeleteResult(Result result) {
        SuccessCallBacks<Long> callback = getSuccessCallBacks();
        if (callback != null) {
            callback.onSuccess(params.param.getValue());
        }
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        // A missing activity, a missing UserCenter or a logged-out user skips both callbacks.
        if (activity == null) {
            return;
        }

        UserCenter userCenter = UserCenter.getInstance(activity);
        if (userCenter == null) {
            return;
        }
        if (!userCenter.isLogin()) {
            return;
        }

        ExceptionHandler handler = (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                .build();

        // params and params.param are dereferenced without a check, so both must be set before
        // execute runs.
        Observable<Result> o = NetUtils.getAddressApi().deleteAddress(params.param.getValue(), userCenter.getUser().token);
        PassportObservableLoader.create()
                .setExceptionHandler(handler)
                .setFragmentManager(activity.e())
                .setObservable(o)
                .setSuccessCallback(this::handleDeleteResult)
                .execute();
    }
}
