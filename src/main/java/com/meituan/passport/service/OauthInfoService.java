/*
 * Fetches the OAuth binding info of the logged-in user by sending the user's token, and delivers
 * the BindInfo to the success callbacks. No resume handler is set, so errors go only to the
 * activity exception handler.
 */
package com.meituan.passport.service;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class OauthInfoService extends NetWorkService<BaseParams, BindInfo> {
    @Override
    protected void execute() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            UserCenter userCenter = UserCenter.getInstance((Context) fragmentActivity);
            // A logged-out user ends the call with no request and no callback.
            if (!userCenter.isLogin()) {
                //账户尚未登录
                return;
            }
            // The API takes a map, and here it holds only the token entry.
            Map<String, String> map = new HashMap<>();
            map.put("token", userCenter.getUser().token);
            Observable<BindInfo> observable = NetUtils.getAccountApi().getBindInfo(map);
            PassportObservableLoader.<Object, BindInfo>create()
                    .setExceptionHandler(createActivityExceptionHandler(fragmentActivity))
                    .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(getSuccessCallbacks())
                    .execute();
        }
    }
}
