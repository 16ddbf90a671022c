/*
 * Sends a new user name, taken from params.param, together with the logged-in user's token, and
 * delivers the updated User to the success callbacks. Errors go through a user-lock resume handler
 * and the shared activity exception handler.
 */
package com.meituan.passport.service;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;

import rx.Observable;

//修改用户名
public class ModifyUserNameService extends NetWorkService<OneParam<String>, User> {
    @Override
    protected void execute() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            UserCenter userCenter = UserCenter.getInstance((Context) fragmentActivity);
            // A null UserCenter or a logged-out user ends the call silently, with no request and
            // no callback.
            if (userCenter == null || !userCenter.isLogin()) {
                //账户尚未登录
                return;
            }
            ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new UserLockErrorResumeHandler(fragmentActivity, userCenter.getUser().username))
                    .build();
            // The request is built once here, and the loader runs it with the handlers set below.
            Observable<User> observable = NetUtils.getAccountApi().modifyUserName(userCenter.getUser().token, params.param.getValue());
            PassportObservableLoader.create()
                    .setErrorResumeHandler(errorResumeHandler)
                    .setExceptionHandler(createActivityExceptionHandler(fragmentActivity))
                    .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(getSuccessCallbacks())
                    .execute();
        }
    }
}
