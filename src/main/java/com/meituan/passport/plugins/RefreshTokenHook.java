package com.meituan.passport.plugins;

import rx.Observable;

/**
 * The value that a token refresh sends beside the token: the device fingerprint, unless the app's
 * hook gives another.
 */
public class RefreshTokenHook {

    public Observable<String> getParamObservable() {
        return PassportPlugins.getInstance().getFingerPrintHook().getFingerPrint();
    }
}
