package com.meituan.passport;

import android.support.v4.app.FragmentActivity;

/**
 * What the login screen does for its dialogs and error handlers: go to the SMS code login, send a
 * code to a number, and start the password retrieval.
 */
public interface ILoginActivity {

    interface PasswordRetriever {
        void retrievePassword(FragmentActivity activity, String username);
    }

    void switchToDynamicLogin();

    void requestVerifyCode(String mobile);

    PasswordRetriever getPasswordRetriever();
}
