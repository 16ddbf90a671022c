/*
 * Changes the logged-in user's password when an activity is available and a user is logged in. It
 * calls modifyPassword and routes the result through PassportObservableLoader to the success
 * callbacks. A user-lock resume handler keyed by the current username handles the lock case. The
 * shared activity exception handler reports other errors to the failed callbacks.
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
import com.meituan.passport.pojo.request.ModifyPasswordParams;
import com.meituan.passport.utils.NetUtils;

import rx.Observable;

/**
 * 修改密码，需处理账户锁异常
 */
public class ModifyPasswordService extends NetWorkService<ModifyPasswordParams, User> {

    @Override
    protected void execute() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            UserCenter userCenter = UserCenter.getInstance((Context) fragmentActivity);
            // When no user is logged in, the method returns without a request and without calling
            // any callback.
            if (!userCenter.isLogin()) {
                //账户尚未登录
                return;
            }
            // The lock handler is given the stored username of the logged-in user.
            ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new UserLockErrorResumeHandler(fragmentActivity, userCenter.getUser().username))
                    .build();
            // The current user's token authorizes the change. The remaining fields come from
            // params.buildRequestParams().
            Observable<User> observable = NetUtils.getAccountApi().modifyPassword(userCenter.getUser().token, params.buildRequestParams());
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
