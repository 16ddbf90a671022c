package com.sankuai.meituan.pai.signup;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the typed code of the phone at passport's server; a right one gives the proof (response
 * code) that the password step signs up with, and the code step's parent moves on. A wrong code
 * is shown.
 */
class VerifyTask extends AsyncTask<Void, Void, Object> {

    private final VerifyCodeFragment fragment;
    private final String phone;
    private final String code;

    VerifyTask(VerifyCodeFragment fragment, String phone, String code) {
        this.fragment = fragment;
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("requestCode", SendCodeTask.requestCodes.get(phone));
        params.put("smscode", code);
        try {
            return ObservableUtils.observeWithDeviceIds(
                    (uuid, fingerprint) -> NetUtils.getApi().verify("sms", params, uuid, fingerprint))
                    .toBlocking().first().data.code;
        } catch (RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (result instanceof String) {
            fragment.callback.onVerified(phone, (String) result);
        } else {
            Toast.makeText(fragment.getActivity(), SendCodeTask.message((RuntimeException) result),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
