package com.sankuai.meituan.pai.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done (or go) key in the password field logs in, as the button does.
 */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    private final LoginActivity activity;

    PasswordEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
