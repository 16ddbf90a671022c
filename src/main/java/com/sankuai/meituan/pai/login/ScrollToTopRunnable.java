package com.sankuai.meituan.pai.login;

import android.view.View;

/**
 * Posted when the keyboard closes: the overlay comes back and the form is shown from its top.
 */
class ScrollToTopRunnable implements Runnable {

    private final LoginActivity activity;

    ScrollToTopRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.overlayLayout.setVisibility(View.VISIBLE);
        activity.scrollView.scrollTo(0, 0);
    }
}
