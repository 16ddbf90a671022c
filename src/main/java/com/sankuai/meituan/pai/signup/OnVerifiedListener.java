package com.sankuai.meituan.pai.signup;

/**
 * The code step's parent: the code of the phone checked out (verifyCode is the server's proof of it).
 */
public interface OnVerifiedListener {
    void onVerified(String phone, String verifyCode);
}
