package com.sankuai.meituan.pai.login;

import android.view.View;

/**
 * The password field in focus is scrolled into view (the keyboard takes the lower half).
 */
class PasswordFocusListener implements View.OnFocusChangeListener {

    private final LoginActivity activity;

    PasswordFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.scrollView.smoothScrollTo(0, (int) v.getY());
        }
    }
}
