package com.sankuai.meituan.pai.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.inject.Inject;
import com.meituan.passport.UserCenter.LoginEvent;
import com.meituan.passport.UserCenter.LoginEventType;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.account.UserCenter;

import rx.functions.Action1;

/**
 * Base of the older screens (the account screens, the street and step photo screens): the app's
 * account center, a progress dialog with a message by id, back and Up as one hook, and a login
 * check. A screen that needs a login and finds none opens the sign-in; when it is done the
 * screen's {@link #onTaskPrepared()} runs, and a cancelled sign-in closes the screen.
 */
public class BaseActivity2 extends BaseActivity {

    @Inject
    protected UserCenter userCenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isLoginRequired() || com.meituan.passport.UserCenter.getInstance(this).isLogin()) {
            onTaskPrepared();
            return;
        }
        subscribeLogin(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent event) {
                if (event.type == LoginEventType.login) {
                    onTaskPrepared();
                } else if (event.type == LoginEventType.cancel) {
                    finish();
                }
            }
        });
        com.meituan.passport.UserCenter.getInstance(this).startLoginActivity(this);
    }

    /** False for a screen that anyone may open; the account screens themselves answer false. */
    protected boolean isLoginRequired() {
        return true;
    }

    /** The user is known (logged in, or not needed): the screen may start its work. */
    protected void onTaskPrepared() {
    }

    /** The account task of the screen is done: the screen closes with its result. */
    protected void finishWithResult() {
        finish();
    }

    /** The account task of the screen failed: the screen takes its controls back. */
    protected void onLoginTaskFailed() {
    }

    /** Up in the action bar goes through the screen's back handling. */
    @Override
    public boolean onSupportNavigateUp() {
        return onNavigateBack();
    }

    public boolean onNavigateBack() {
        return handleBackPress();
    }

    public boolean handleBackPress() {
        onBackPressed();
        return true;
    }

    /** A spinner with the message of the given id, not cancellable by back; one at a time. */
    protected void showProgressDialog(int messageId) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, "", getString(messageId), true, false);
    }

    protected void dismissProgressDialog() {
        hideLoadingDialog();
    }

    protected void hideProgressDialog() {
        dismissProgressDialog();
    }

    /** The signed-in user's token, as the app's requests send it. */
    protected String getToken() {
        return LoginUtil.getInstance(this).getToken();
    }
}
