package com.meituan.passport.plugins;

import java.io.IOException;

import rx.Observable;

/**
 * The app's device id, sent with the passport requests.
 */
public abstract class UUIDHook {

    protected abstract String uuid() throws IOException;

    public Observable<String> getUUID() {
        return Observable.fromCallable(this::uuid);
    }
}
