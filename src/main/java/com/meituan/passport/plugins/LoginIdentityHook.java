package com.meituan.passport.plugins;

/**
 * The identity the user logged in as (an id that the app keeps), sent with the passport requests.
 * Without the app's hook none is sent.
 */
public class LoginIdentityHook {

    public String getLoginIdentity() {
        return "";
    }
}
