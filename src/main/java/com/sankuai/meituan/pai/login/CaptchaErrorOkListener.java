package com.sankuai.meituan.pai.login;

import android.content.DialogInterface;

/**
 * OK of a wrong captcha: a new captcha is shown to type (the old one was used up).
 */
class CaptchaErrorOkListener implements DialogInterface.OnClickListener {

    private final LoginActivity activity;

    CaptchaErrorOkListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.showCaptcha();
    }
}
