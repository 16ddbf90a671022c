package com.sankuai.meituan.pai.login;

import android.view.View;

/**
 * The account field's clear button: with the name gone, its password goes too.
 */
class ClearButtonListener implements View.OnClickListener {

    private final LoginActivity activity;

    ClearButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.passwordInput.setText("");
    }
}
