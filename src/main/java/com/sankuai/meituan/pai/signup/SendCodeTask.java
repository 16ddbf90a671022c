package com.sankuai.meituan.pai.signup;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks passport's server to sign the phone up and to send it a code (by SMS, or by a voice call);
 * the phone step's parent then shows the code step, or the server's reason is shown.
 */
class SendCodeTask extends AsyncTask<Void, Void, Exception> {

    /** The sign-up verification (request code) of each phone that a code was sent to. */
    static final Map<String, String> requestCodes = new ConcurrentHashMap<>();

    private final GetCodeFragment fragment;
    private final String phone;
    private final String type;

    SendCodeTask(GetCodeFragment fragment, String phone) {
        this(fragment, phone, "sms");
    }

    SendCodeTask(GetCodeFragment fragment, String phone, String type) {
        this.fragment = fragment;
        this.phone = phone;
        this.type = type;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            String requestCode = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> NetUtils.getLoginApi()
                    .signUpApply(phone, uuid, fingerprint, PassportPlugins.getInstance().getAppInfoHook().getSource()))
                    .toBlocking().first().code;
            requestCodes.put(phone, requestCode);
            sendCode(phone, requestCode, type);
            return null;
        } catch (RuntimeException e) {
            return e;
        }
    }

    /** Has the server send the code of the verification to the phone. */
    static void sendCode(String phone, String requestCode, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("requestCode", requestCode);
        ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> NetUtils.getApi().info(type, params, uuid, fingerprint))
                .toBlocking().first();
    }

    /** The server's message of a failure (its answer, or the reason it could not be reached). */
    static String message(RuntimeException e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        return cause.getMessage();
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (error == null) {
            fragment.callback.onCodeSent(phone);
        } else {
            Toast.makeText(fragment.getActivity(), message((RuntimeException) error), Toast.LENGTH_SHORT).show();
        }
    }
}
