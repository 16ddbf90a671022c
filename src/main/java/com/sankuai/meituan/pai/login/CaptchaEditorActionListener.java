package com.sankuai.meituan.pai.login;

/**
 * The keyboard's done (or go) key in the captcha field logs in, as in the password field.
 */
class CaptchaEditorActionListener extends PasswordEditorActionListener {

    CaptchaEditorActionListener(LoginActivity activity) {
        super(activity);
    }
}
