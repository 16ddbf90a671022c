package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.pojo.request.AddressParams;
import com.meituan.passport.utils.NetUtils;

import rx.Observable;

/**
 * Adds an address, or edits one when addressId carries a value. Both paths need a logged-in user.
 */
public class AddAddressService extends NetWorkService<AddressParams, Address> {

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        // These early returns exit without calling either the success or the failure callbacks.
        if (activity == null || params == null) {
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

        Observable<Address> o;
        // A null Param and a Param holding null both take the add path. On the edit path the id
        // goes as its own argument, not in the body map.
        if (params.addressId == null || params.addressId.getValue() == null) {
            o = NetUtils.getAddressApi().addAddress(userCenter.getUser().token, params.toMap());
        } else {
            o = NetUtils.getAddressApi().editAddress(params.addressId.getValue(), userCenter.getUser().token, params.toMap());
        }
        PassportObservableLoader.create()
                .setExceptionHandler(handler)
                .setFragmentManager(activity.e())
                .setObservable(o)
                .setSuccessCallback(getSuccessCallBacks())
                .execute();
    }
}
