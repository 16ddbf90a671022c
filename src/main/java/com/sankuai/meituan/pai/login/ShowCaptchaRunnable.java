package com.sankuai.meituan.pai.login;

/**
 * Posted when the captcha row appears: the form scrolls so that the row is in view.
 */
class ShowCaptchaRunnable implements Runnable {

    private final LoginActivity activity;

    ShowCaptchaRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, activity.captchaContainer.getTop());
    }
}
