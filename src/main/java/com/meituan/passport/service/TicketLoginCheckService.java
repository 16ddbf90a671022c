/*
 * Checks a ticket-based login by sending the ticket from params together with the device IDs, and
 * delivers the returned user base info to the success callbacks. Without an attached activity,
 * execute does nothing.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

public class TicketLoginCheckService extends NetWorkService<OneParam<String>, UserBaseInfo> {
    Observable checkTicketLogin(String deviceId, String dfpId) {
        // The ticket is read from params.param only when this lambda runs, after the device IDs
        // have been resolved.
        return NetUtils.getLoginApi().ticketLoginCheck(params.param.get(),
                deviceId,
                dfpId);
    }

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Observable observable = ObservableUtils.observeWithDeviceIds((deviceId, dfpId) ->
                    checkTicketLogin(deviceId, dfpId));
            PassportObservableLoader.create()
                    .setExceptionHandler(createActivityExceptionHandler(activity))
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(getSuccessCallbacks())
                    .execute();
        }
    }
}
