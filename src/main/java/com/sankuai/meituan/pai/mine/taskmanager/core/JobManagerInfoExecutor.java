/*
 * Runs posted runnables on the Android main thread through a Handler on the main Looper. The
 * exposed Executor forwards execute to post, so both routes queue onto the main thread.
 */
package com.sankuai.meituan.pai.mine.taskmanager.core;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public class JobManagerInfoExecutor implements InfoExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Executor executor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            post(command);
        }
    };

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }
}
