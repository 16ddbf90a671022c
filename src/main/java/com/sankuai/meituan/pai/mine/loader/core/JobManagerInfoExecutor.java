/*
 * Runs callbacks on the main thread by posting them to a Handler bound to the main looper. The
 * Executor it exposes sends execute through the same post, so callers that expect an Executor also
 * land on the main thread.
 */
package com.sankuai.meituan.pai.mine.loader.core;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public class JobManagerInfoExecutor implements InfoExecutor {

    private final Handler mainHandler;
    private final Executor executor;

    public JobManagerInfoExecutor() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                post(command);
            }
        };
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }

    @Override
    public void post(Runnable r) {
        mainHandler.post(r);
    }
}
