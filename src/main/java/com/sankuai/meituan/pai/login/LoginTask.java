package com.sankuai.meituan.pai.login;

import android.os.AsyncTask;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.sankuai.meituan.model.account.datarequest.User;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.account.exception.AccountException;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with the typed name and password (and the captcha when one is shown) at passport's
 * server. The screen that started it is told on the main thread: the user signs in and the screen
 * closes, or the screen takes its button back and shows the error.
 */
class LoginTask extends AsyncTask<Void, Void, Object> {

    private final LoginActivity.WorkerFragment fragment;
    private final String username;
    private final String password;
    private final String captcha;

    LoginTask(LoginActivity.WorkerFragment fragment, String username, String password, String captcha) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
        this.captcha = captcha;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        Map<String, Object> params = new HashMap<>();
        params.put("login", username);
        params.put("password", password);
        if (captcha != null) {
            params.put("captcha", captcha);
        }
        try {
            return UserCenter.fromPassport(ObservableUtils.<com.meituan.passport.pojo.User>observeWithDeviceIds(
                    (uuid, fingerprint) -> NetUtils.getLoginApi().loginv7(params, "", "", uuid, fingerprint))
                    .toBlocking().first());
        } catch (RuntimeException e) {
            return error(e);
        }
    }

    /** The server's answer as an AccountException; a failure to reach it stays as it is. */
    static Exception error(RuntimeException e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        if (cause instanceof ApiException) {
            return AccountException.of((ApiException) cause);
        }
        return cause instanceof Exception ? (Exception) cause : e;
    }

    @Override
    protected void onPostExecute(Object result) {
        LoginActivity activity = (LoginActivity) fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (result instanceof User) {
            activity.onLoginSuccess((User) result);
            activity.finishWithResult();
        } else {
            activity.onLoginTaskFailed();
            activity.handleLoginError((Exception) result);
        }
    }
}
