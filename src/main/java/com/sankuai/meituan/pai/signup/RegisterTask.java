package com.sankuai.meituan.pai.signup;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.sankuai.meituan.model.account.datarequest.User;
import com.sankuai.meituan.pai.model.account.UserCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the account of the checked phone with the password at passport's server (with the user's
 * city and the device's fingerprint); the password step's parent signs it in, or the server's
 * reason is shown.
 */
class RegisterTask extends AsyncTask<Void, Void, Object> {

    private final SetPasswordFragment fragment;
    private final String phone;
    private final String verifyCode;
    private final String password;
    private final int cityId;
    private final String fingerprint;

    RegisterTask(SetPasswordFragment fragment, String phone, String verifyCode, String password, int cityId,
                 String fingerprint) {
        this.fragment = fragment;
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.password = password;
        this.cityId = cityId;
        this.fingerprint = fingerprint;
    }

    @Override
    protected void onPreExecute() {
        fragment.showProgress();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", password);
        params.put("requestCode", SendCodeTask.requestCodes.get(phone));
        params.put("responseCode", verifyCode);
        params.put("cityid", cityId);
        try {
            return UserCenter.fromPassport(NetUtils.getLoginApi().mobileSignUp(params,
                    PassportPlugins.getInstance().getUUIDHook().getUUID().toBlocking().first(), fingerprint,
                    PassportPlugins.getInstance().getAppInfoHook().getSource()).toBlocking().first());
        } catch (RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.dismissProgressDialog();
        if (result instanceof User) {
            SendCodeTask.requestCodes.remove(phone);
            fragment.callback.onRegistered(phone, verifyCode, (User) result);
        } else {
            Toast.makeText(fragment.getActivity(), SendCodeTask.message((RuntimeException) result),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
