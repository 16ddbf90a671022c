package com.sankuai.meituan.pai.signup;

import com.sankuai.meituan.model.account.datarequest.User;

/**
 * The password step's parent: the account of the phone was made and is signed in.
 */
public interface OnRegisteredListener {
    void onRegistered(String phone, String verifyCode, User user);
}
