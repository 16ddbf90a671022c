package com.meituan.passport.handler.login;

import android.support.v4.app.Fragment;

import com.meituan.passport.handler.exception.PassportWrongExceptionHandler;

/**
 * The password login's wrong-password link: from the fourth wrong password on a page, the code
 * login by phone is offered instead.
 */
public class PhoneLoginCallback extends PassportWrongExceptionHandler {
    public PhoneLoginCallback(Fragment fragment) {
        super(fragment, null, null);
    }
}
