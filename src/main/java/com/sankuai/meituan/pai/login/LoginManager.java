package com.sankuai.meituan.pai.login;

import android.content.Context;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

/**
 * The take-photo pages' login check: whether someone is signed in, and a login through the app's
 * login screen (LoginUtil) whose end the page hears: onSuccess after a login, onCancel when it was
 * left; onFinish after either.
 */
public class LoginManager {

    public interface LoginCallback {
        void onSuccess();

        void onCancel();

        void onError(Exception e);

        void onFinish();
    }

    public static boolean isLoggedIn(Context context) {
        return LoginUtil.getInstance(context).isLoggedIn();
    }

    public static void login(Context context, final LoginCallback callback) {
        LoginUtil.getInstance(context).addLoginListener(new LoginUtil.LoginEventTypeListener() {
            @Override
            public void onLoginEvent(UserCenter.LoginEventType type, User user) {
                if (type == UserCenter.LoginEventType.login) {
                    callback.onSuccess();
                } else if (type == UserCenter.LoginEventType.cancel) {
                    callback.onCancel();
                } else {
                    return;
                }
                callback.onFinish();
            }
        });
    }
}
