package com.sankuai.meituan.pai.login;

import android.content.DialogInterface;
import android.content.Intent;

import com.sankuai.meituan.pai.signup.SignupActivity;

/**
 * OK of "no such user" for a name that is no mobile: the sign-up starts (it asks for a mobile).
 */
class RegisterDialogListener implements DialogInterface.OnClickListener {

    private final LoginActivity activity;

    RegisterDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SignupActivity.class);
        if (activity.gaFrom != null) {
            intent.putExtra("GA_FROM", activity.gaFrom);
        }
        activity.startActivity(intent);
    }
}
