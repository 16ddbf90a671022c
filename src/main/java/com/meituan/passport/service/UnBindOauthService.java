/*
 * Unbinds a third-party account, of the type given in params, from the user who is logged in. The
 * request sends that user's token and the type to the account API. If no activity is attached or
 * no user is logged in, execute returns without sending a request or calling any callback.
 */
package com.meituan.passport.service;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class UnBindOauthService extends NetWorkService<OneParam<String>, Result> {
    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UserCenter userCenter = UserCenter.getInstance((Context) activity);
            if (userCenter.isLogin()) {
                // The request map holds two keys: token, taken from the current user, and type,
                // taken from params.
                Map<String, String> map = new HashMap<>();
                map.put("token", userCenter.getUser().token);
                map.put("type", params.param.get());
                Observable<Result> observable = NetUtils.getAccountApi().unbind(map);
                PassportObservableLoader.<Object, Result>create()
                        .setExceptionHandler(createActivityExceptionHandler(activity))
                        .setFragmentManager(activity.getSupportFragmentManager())
                        .setObservable(observable)
                        .setSuccessCallbacks(getSuccessCallbacks())
                        .execute();
            }
        }
    }
}
