package com.sankuai.meituan.pai.mine.loader.core;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class Configuration {
    private static final String TAG = "Configration";
    @NonNull
    private final Executor executor;

    /**
     * A builder without an executor gets the default fixed pool, so executor is never null
     * afterwards.
     */
    public Configuration(@NonNull Builder builder) {
        if (builder.executor == null) {
            executor = createDefaultExecutor();
        } else {
            executor = builder.executor;
        }
    }

    @NonNull
    private Executor createDefaultExecutor() {
        // Pool size is cores minus one, capped at 4 and raised to at least 2. 8 cores give 4, 4
        // give 3, and 2 give 2.
        int maxThreads = Math.min(Runtime.getRuntime().availableProcessors() - 1, 4);
        maxThreads = Math.max(2, maxThreads);
        return Executors.newFixedThreadPool(maxThreads);
    }

    @NonNull
    public Executor getExecutor() {
        return executor;
    }

    public int getActiveTaskCount() {
        if (!(executor instanceof ThreadPoolExecutor)) {
            return 0;
        }
        // Another executor type than a ThreadPoolExecutor counts 0. The count adds running jobs
        // and queued jobs.
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executor;
        return threadPoolExecutor.getActiveCount() + threadPoolExecutor.getQueue().size();
    }

    /**
     * A builder for {@link com.sankuai.meituan.pai.mine.loader.core.Configuration}s.
     */
    public static final class Builder {

        Executor executor;

        /**
         * Sets the {@link Executor} that runs the jobs.
         *
         * @param executor a custom {@link Executor}.
         * @return This {@link Builder} instance.
         */
        @NonNull
        public Builder setExecutor(@NonNull Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * Builds a {@link com.sankuai.meituan.pai.mine.loader.core.Configuration} from this {@link Builder} instance.
         *
         * @return A {@link com.sankuai.meituan.pai.mine.loader.core.Configuration} instance.
         */
        @NonNull
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
