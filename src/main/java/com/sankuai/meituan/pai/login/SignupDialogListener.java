package com.sankuai.meituan.pai.login;

import android.content.DialogInterface;
import android.content.Intent;

import com.sankuai.meituan.pai.signup.SignupActivity;

/**
 * "Sign up now" for a mobile that has no account: the sign-up starts with that mobile.
 */
class SignupDialogListener implements DialogInterface.OnClickListener {

    private final LoginActivity activity;

    SignupDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SignupActivity.class);
        intent.putExtra("phone", activity.usernameInput.getText().toString().trim());
        if (activity.gaFrom != null) {
            intent.putExtra("GA_FROM", activity.gaFrom);
        }
        activity.startActivity(intent);
    }
}
