package com.sankuai.meituan.pai.signup;

import android.os.CountDownTimer;

import com.sankuai.meituan.pai.R;

/**
 * The wait before another code may be asked for: the resend button counts the seconds down, and
 * is enabled again when they are over.
 */
class ResendCountDownTimer extends CountDownTimer {

    private final VerifyCodeFragment fragment;

    ResendCountDownTimer(VerifyCodeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.resendEnabled = false;
        if (fragment.resendButton != null && fragment.isAdded()) {
            fragment.resendButton.setEnabled(false);
            fragment.resendButton.setText(fragment.getString(R.string.signup_resend_wait, millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        fragment.resendEnabled = true;
        if (fragment.resendButton != null && fragment.isAdded()) {
            fragment.resendButton.setEnabled(true);
            fragment.resendButton.setText(R.string.signup_resend_code);
        }
    }
}
