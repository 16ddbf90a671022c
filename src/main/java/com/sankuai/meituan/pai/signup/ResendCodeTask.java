package com.sankuai.meituan.pai.signup;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Has passport's server send the phone's code again (same verification); a failure is shown.
 */
class ResendCodeTask extends AsyncTask<Void, Void, RuntimeException> {

    private final VerifyCodeFragment fragment;
    private final String phone;

    ResendCodeTask(VerifyCodeFragment fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    protected RuntimeException doInBackground(Void... voids) {
        try {
            SendCodeTask.sendCode(phone, SendCodeTask.requestCodes.get(phone), "sms");
            return null;
        } catch (RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(RuntimeException error) {
        if (error != null && fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), SendCodeTask.message(error), Toast.LENGTH_SHORT).show();
        }
    }
}
