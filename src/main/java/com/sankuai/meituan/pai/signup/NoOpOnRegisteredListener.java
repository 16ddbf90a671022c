package com.sankuai.meituan.pai.signup;

import com.sankuai.meituan.model.account.datarequest.User;

/** The password step's listener while it has no parent: nothing happens. */
class NoOpOnRegisteredListener implements OnRegisteredListener {
    @Override
    public void onRegistered(String phone, String verifyCode, User user) {
    }
}
