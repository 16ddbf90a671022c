/*
 * Moves focus to the password field when Enter is released in the account field; any other key
 * event returns false and is left to the view.
 */
package com.sankuai.meituan.pai.login;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the account field moves on to the password.
 */
class LoginKeyListener implements View.OnKeyListener {

    private final LoginActivity activity;

    LoginKeyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP moves focus once per press.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.passwordInput.requestFocus();
            return true;
        }
        return false;
    }
}
