package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.utils.NetUtils;

import java.util.List;

import rx.Observable;

/**
 * Loads the logged-in user's address list. No params are sent, only the user token.
 */
public class AddressListService extends NetWorkService<BaseParams, List<Address>> {
    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        // A missing activity, a missing UserCenter or a logged-out user returns without any
        // callback, so the caller gets no result.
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

        // Both API and other exceptions are reported to the failed callbacks.
        ExceptionHandler handler = (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                .build();

        Observable<List<Address>> o = NetUtils.getAddressApi().getAddresses(userCenter.getUser().token);
        PassportObservableLoader.create()
                .setExceptionHandler(handler)
                .setFragmentManager(activity.e())
                .setObservable(o)
                .setSuccessCallback(getSuccessCallBacks())
                .execute();
    }
}
