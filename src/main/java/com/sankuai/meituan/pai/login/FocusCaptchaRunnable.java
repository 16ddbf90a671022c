package com.sankuai.meituan.pai.login;

/**
 * Posted on the captcha field once it shows: it takes the focus.
 */
class FocusCaptchaRunnable implements Runnable {

    private final LoginActivity activity;

    FocusCaptchaRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.captchaInput.requestFocus();
    }
}
