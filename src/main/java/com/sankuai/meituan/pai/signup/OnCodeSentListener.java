package com.sankuai.meituan.pai.signup;

/**
 * The phone step's parent: a code was sent to the phone.
 */
public interface OnCodeSentListener {
    void onCodeSent(String phone);
}
