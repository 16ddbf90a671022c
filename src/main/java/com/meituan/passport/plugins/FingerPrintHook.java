package com.meituan.passport.plugins;

import java.io.IOException;

import rx.Observable;

/**
 * The app's device fingerprint, sent with the risk checked passport requests.
 */
public abstract class FingerPrintHook {

    protected abstract String fingerprint() throws IOException;

    public Observable<String> getFingerPrint() {
        return Observable.fromCallable(this::fingerprint);
    }
}
