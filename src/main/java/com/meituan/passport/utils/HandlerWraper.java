package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler whose messages go to the callback while it lives: it holds the callback
 * (a screen) weakly, so a delayed message keeps no closed screen alive.
 */
public final class HandlerWraper {
    private HandlerWraper() {
    }

    public static Handler wrap(Handler.Callback callback) {
        final WeakReference<Handler.Callback> ref = new WeakReference<>(callback);
        return new Handler(Looper.getMainLooper(), msg -> {
            Handler.Callback target = ref.get();
            return target != null && target.handleMessage(msg);
        });
    }
}
