package com.sankuai.meituan.pai.signup;

/** The phone step's listener while it has no parent: nothing happens. */
class NoOpOnCodeSentListener implements OnCodeSentListener {
    @Override
    public void onCodeSent(String phone) {
    }
}
