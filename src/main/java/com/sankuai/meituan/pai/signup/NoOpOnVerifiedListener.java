package com.sankuai.meituan.pai.signup;

/** The code step's listener while it has no parent: nothing happens. */
class NoOpOnVerifiedListener implements OnVerifiedListener {
    @Override
    public void onVerified(String phone, String verifyCode) {
    }
}
