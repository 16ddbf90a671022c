/*
 * Holds the executor that runs jobs. It uses the builder's executor when one was set, and
 * otherwise a fixed Jarvis pool, which resetExecutor can later replace with a fresh one.
 */
package com.sankuai.meituan.pai.mine.taskmanager.core;

import android.support.annotation.NonNull;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

public final class Configuration {

    private static final String TAG = "Configration";

    @NonNull
    private Executor executor;

    public Configuration(@NonNull  Builder builder) {
        if (builder.executor == null) {
            executor = createDefaultExecutor();
        } else {
            executor = builder.executor;
        }
    }

    @NonNull
    public Executor getExecutor() {
        return executor;
    }

    public void resetExecutor() {
        executor = createDefaultExecutor();
    }

    @NonNull
    private Executor createDefaultExecutor() {
        // Keeps the pool between 2 and 4 threads. With 8 processors, min(7, 4) = 4 and max(2, 4) =
        // 4. With 2 processors, min(1, 4) = 1, raised to 2.
        int maxThreadCount = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
        Executor jarvisExecutor = Jarvis.newFixedThreadPool("configuration", maxThreadCount);
        return jarvisExecutor;
    }

    public int getTotalTaskCount() {
        // Any executor that is not a ThreadPoolExecutor reports 0, since its work cannot be
        // counted.
        if (!(executor instanceof ThreadPoolExecutor)) {
            return 0;
        }
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executor;
        // Counts running tasks plus queued ones.
        return threadPoolExecutor.getActiveCount() + threadPoolExecutor.getQueue().size();
    }

    public static final class Builder {
        Executor executor;

        @NonNull
        public Builder setExecutor(@NonNull Executor executor) {
            this.executor = executor;
            return this;
        }

        @NonNull
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
