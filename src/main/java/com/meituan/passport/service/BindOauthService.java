/*
 * Binds a third-party OAuth result to the account that is logged in. execute builds a form map
 * from the current user's token and the OAuth type and access token. It adds openid only for the
 * "weixin" type and sends the map with confirm 0. Failures go to a handler that is given the same
 * OAuth result and can show a dialog.
 */
package com.meituan.passport.service;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.BindOauthShowDialogErrorResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class BindOauthService extends NetWorkService<OneParam<OAuthResult>,BindStatus> {


    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        // Nothing is sent without an Activity or when no user is logged in, and no callback fires
        // in either case.
        if (activity == null) {
            return;
        } else {
            UserCenter userCenter = UserCenter.getInstance((Context) activity);
            if (userCenter.isLogin()) {
                ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                        .add(new BindOauthShowDialogErrorResumeHandler(activity, params.param.get())).build();
                OAuthResult oAuthResult = params.param.get();
                Map<String, String> data = new HashMap<>();
                data.put("token", userCenter.getUser().token);
                data.put("type", oAuthResult.type);
                data.put("accesstoken", oAuthResult.token);
                if ("weixin".equals(oAuthResult.type)) {
                    data.put("openid", oAuthResult.openid);
                }
                // The first attempt always sends confirm 0.
                data.put("confirm", "0");
                Observable<BindStatus> observable = NetUtils.getAccountApi().bind(data);
                // Success goes to whatever callbacks were set on this service; no default is
                // created.
                PassportObservableLoader.create().setExceptionHandler(createActivityExceptionHandler(activity)).setErrorResumeHandler(errorResumeHandler).setFragmentManager(activity.getSupportFragmentManager()).setObservable(observable).setSuccessCallbacks(getSuccessCallbacks()).execute();
            }
        }
    }


}
